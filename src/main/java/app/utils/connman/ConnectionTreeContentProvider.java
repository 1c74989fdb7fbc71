package app.utils.connman;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.TreeNode;
import t3.utils.search.ResultCache;
import t3.utils.search.SearchIndex;
import t3.utils.search.SearchResult;
import t3.utils.swt.WidgetUtils;

/**
 * Supplies the tree viewer with only the nodes that pass the current filter text. Children,
 * parents and the hasChildren result are all looked up in visibleItems, so a hidden node never
 * appears under a visible group.
 */
public class ConnectionTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * Cache of search indexes built over the node lists being filtered
	 */
	private ResultCache cache;
	final ConnectionTree owner;	
	private List<AbstractConnectionNode> visibleItems;  // list of all items that are currently visible from the content provider
	@SuppressWarnings("rawtypes")
	Set expandedBeforeFilter;  // IDs of the elements that were expanded before filtering started		
	boolean unfiltered;        // false while a filter string is being applied to the tree nodes

	/**
	 * Create new ConnectionTreeContentProvider
	 * 
	 * @param o ConnectionTree that owns this object 
	 */
	public ConnectionTreeContentProvider(final ConnectionTree o) {
		owner = o;				
		visibleItems = new ArrayList();
		unfiltered = true;
		resetCache();
	}
	
	/**
	 * Replaces the search index cache with an empty one.
	 */
	public void resetCache() {
		cache = new ResultCache(5, () -> new SearchIndex(true)); 		
	}

	// expands the nodes with the given IDs, asynchronously on the tree's display thread
	@SuppressWarnings("rawtypes")
	private void restoreExpanded(final Set includedIDs) {

		// An empty or null set means there is nothing to expand.
		if (includedIDs == null || includedIDs.isEmpty()) {
			return;
		}

		final List nodes = new ArrayList<>();
		
		for (Object o : includedIDs) {
			final UUID id = (UUID) o;
			AbstractConnectionNode node = owner.connectionsByKey.get(id);
			if (null != node) {
				nodes.add(node);
			}
		}

		if (!nodes.isEmpty()) {
			// Expansion is posted with asyncExec, so it runs after the current call returns. The
			// disposal check covers the tree being closed in the meantime.
			owner.tree.getDisplay().asyncExec(() -> {
				if (!WidgetUtils.isDisposed(owner.tree)) {
					owner.treeViewer.setExpandedElements(nodes.toArray());
				}
			});		
		}
	}
				
	@SuppressWarnings({"unchecked", "rawtypes"})
	private int applyFilter(final List nodes) {
		
		// Empty input clears the view and returns to the unfiltered state. The expansion saved
		// before filtering is not restored here.
		if (nodes == null || nodes.isEmpty()) {
			visibleItems.clear();
			unfiltered = true;
			return 0;
		}
		
		if (!owner.filterText.getFilter().isPresent()) {
			visibleItems = new ArrayList(nodes);
			if (!unfiltered) {
				restoreExpanded(expandedBeforeFilter);
			}									
			unfiltered = true;
			return visibleItems.size();
		}
		
		final String str = owner.filterText.getFilter().get().toLowerCase();
		
		if (str.isEmpty()) {
			visibleItems = new ArrayList(nodes);
			if (!unfiltered) {
				restoreExpanded(expandedBeforeFilter);
			}
			unfiltered = true;
			return visibleItems.size();			
		}

		final List<TreeNode> allNodes = (List<TreeNode>)nodes.stream()
															 .filter(TreeNode.class::isInstance)
															 .map(TreeNode.class::cast)
															 .collect(Collectors.toList());

		// If any element is not a TreeNode, the filter is not applied and every node stays
		// visible.
		if (allNodes.size() != nodes.size()) {
			// means that there's at least one object in this list that's NOT a TreeNode
			// bail out immediately
			visibleItems = new ArrayList(nodes);
			unfiltered = true;
			return visibleItems.size();
		}
		
		// Expanded state is captured only when filtering starts. Typing further characters
		// therefore does not overwrite what is restored once the filter is cleared.
		if (unfiltered) {
			expandedBeforeFilter = owner.collectExpandedKeys();
			unfiltered = false;
		}
		
		final SearchResult index = cache.get(allNodes.toArray(new TreeNode[0]));		
		final Set<String> tokens = Stream.of(str.split("\\s+"))
												.filter(s -> !s.isEmpty())						
												.map(String::toLowerCase)
												.collect(Collectors.toSet());
		
		// all matches that we can use
		visibleItems.clear();		
		
		// A match whose parent has not been placed yet is pushed back behind that parent. Each
		// parent thus lands in visibleItems before its children, and this repeats up to a root.
		final Deque<AbstractConnectionNode> pending = new ArrayDeque<>(index.search(tokens));
		final Set<UUID> matchIDs = new HashSet<>();
		final Set<UUID> parentIDs = new HashSet<>();
		final Set<UUID> droppedIDs = new HashSet<>();
		final int matchCount = pending.size();
		
		while (!pending.isEmpty()) {
			final AbstractConnectionNode m = pending.poll();
			// A node reached both as a hit and as an ancestor of another hit is added only once.
			if (matchIDs.contains(m.getId())) {
				continue;
			}
			
			if (null == m.getParentId()) {
				matchIDs.add(m.getId());
				visibleItems.add(m);
				continue;
			}
			
			parentIDs.add(m.getParentId());						
			
			if (!matchIDs.contains(m.getParentId())) {
				final AbstractConnectionNode parent = owner.connectionsByKey.get(m.getParentId());
				// A match whose parent is missing from connectionsByKey, or was left out itself, is
				// left out of visibleItems.
				if (null != parent && !droppedIDs.contains(parent.getId())) {			
					pending.addFirst(m); // so that it will go in the right order again
					pending.addFirst(parent);
				} else {
					droppedIDs.add(m.getId());
				}
			} else {
				// we can add it immediately
				matchIDs.add(m.getId());
				visibleItems.add(m);
			}
		}

		// Parents of the shown nodes are expanded so the hits are visible without clicking.
		restoreExpanded(parentIDs);
		
		// This counts the direct search hits, not the ancestors pulled in to show them.
		return matchCount;
	}	
	
	@Override
	public Object[] getElements(final Object inputElement) {
		
		@SuppressWarnings("rawtypes")
		final int matchCount = applyFilter((List)inputElement);
		
		if (owner.hasFilter && !WidgetUtils.isDisposed(owner.countLabel)) {
			owner.countLabel.setText(matchCount + (matchCount == 1 ? " match" : " matches"));
			owner.countLabel.getParent().layout(true, true);
		}
		
		// Only roots are returned here; deeper nodes are reached through getChildren.
		return visibleItems.stream()
						   .filter(n -> null == n.getParentId())
				           .toArray();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		
		if (parentElement instanceof AbstractConnectionNode) {					
			final AbstractConnectionNode item = (AbstractConnectionNode)parentElement;		
			if (item.isGroup()) {
				return visibleItems.stream()
										.filter(n -> item.getId().equals(n.getParentId()))
										.toArray();
			}
		}

		return new Object[0];					
	}
	
	@Override
	public Object getParent(final Object element) {
		
		if (element instanceof AbstractConnectionNode) {					
			final AbstractConnectionNode item = (AbstractConnectionNode)element;		
			if (null == item.getParentId()) {
				return null;
			}
			
			for (AbstractConnectionNode c : visibleItems) {
				if (c.getId().equals(item.getParentId())) {
					return c;
				}
			}		
		}
					
		return null;
		
	}

	@Override
	public boolean hasChildren(final Object element) {
		if (element instanceof AbstractConnectionNode) {					
			final AbstractConnectionNode item = (AbstractConnectionNode)element;		
			if (item.isGroup()) {
							
				for (AbstractConnectionNode c : visibleItems) {
					if (item.getId().equals(c.getParentId())) {
						return true;
					}
				}
			}																
		}
		
		return false;
	}
}
