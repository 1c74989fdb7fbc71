package app.utils.connman;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.BackgroundThread;
import t3.utils.connman.errors.ConnectionException;
import t3.utils.connman.store.ConnectionStore;

/**
 * Base class of connection managers. Keeps the connection list in a store and runs connection
 * tasks asynchronously.
 */
public abstract class ConnectionManager {
	/**
	 * Executor to use to run tasks asynchronously.
	 */
	private ListeningExecutorService executor = createExecutor();

	/**
	 * Tracker for futures, that is, scheduled operations managed by this connection manager
	 */
	private final FutureTracker futureTracker = new FutureTracker();
	
	/**
	 * Shuts down the executor, replaces it with a new one and forgets all previously
	 * tracked asynchronous tasks
	 */
	public synchronized void resetExecutor() {
		Logger.debug("Shutting down connections in progress");
		
		// shutdownNow interrupts running tasks. A shut-down executor rejects new submissions, so a
		// fresh one replaces it.
		executor.shutdownNow();
		executor = createExecutor();
		// Once the tracker is cleared, hasPendingTasks reports idle even if interrupted tasks have
		// not finished yet.
		futureTracker.clear();
	}
	
	public boolean hasPendingTasks() {
		return !futureTracker.isIdle();
	}
	
	/**
	 * Every submitted task is tracked, so hasPendingTasks reports it until it is done.
	 */
	protected final synchronized ListenableFuture submitTask(final Runnable task) {
		final ListenableFuture future = executor.submit(task);
		futureTracker.track(future);
		return future;
	}

	protected final synchronized ListenableFuture submitTask(final Runnable task, Object result) {
		final ListenableFuture future = executor.submit(task, result);
		futureTracker.track(future);
		return future;
	}
	
	protected final synchronized ListenableFuture submitTask(final Callable task) {
		final ListenableFuture future = executor.submit(task);
		futureTracker.track(future);
		return future;
	}
	
	/**
	 * Connects to the given connection.
	 * 
	 * @param connectTo the connection in question 
	 * @param origin where the connection was requested from
	 * @param reporter    whom to receive all the error notifications from 
	 * @return a Future representing this connection operation
	 */		
	public abstract Future connect(AbstractConnectionNode connectTo,
			ConnectionOrigin origin, ErrorReporter reporter);						

	/**
	 * Action to undertake when the connection window has been closed from the outside
	 * 
	 * @param handle handle to the connection window
	 */
	public abstract void onWindowClosed(ConnectionWindowHandle handle);
	
	/**
	 * Opens a modal connection manager window with default connection mode
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @return handle to an object representing the connection window
	 */
	public ConnectionWindowHandle openWindow(final Shell p) {
		return openWindow(p, null, TransferType.OTHER);
	}
	
	/**
	 * Opens a modal connection manager window for the given kind of transfer
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @param tt kind of transfer the window is opened for 
	 * @return handle to an object representing the connection window
	 */
	public ConnectionWindowHandle openWindow(final Shell p, final TransferType tt) {
		return openWindow(p, null, tt);
	}	

	/**
	 * Opens a modal connection manager window with default connection mode
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @param connectionProvider function handed to the window as its connection provider
	 * @return handle to an object representing the connection window
	 */
	public ConnectionWindowHandle openWindow(final Shell p, final Function connectionProvider) {
		return openWindow(p, connectionProvider, false, true, TransferType.OTHER);
	}

	/**
	 * Opens a modal connection manager window for the given kind of transfer
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @param connectionProvider function handed to the window as its connection provider
	 * @param tt kind of transfer the window is opened for
	 * @return handle to an object representing the connection window
	 */
	public ConnectionWindowHandle openWindow(final Shell p, final Function connectionProvider,
																		final TransferType tt) {
		return openWindow(p, connectionProvider, false, true, tt);
	}	
		
	/**
	 * Opens a modal connection manager window, optionally creating a new connection first.
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @param connectionProvider function handed to the window as its connection provider
	 * @param createNew whether to pre-create a new connection and open it in the window
	 * 
	 * @return handle to an object representing the connection window
	 */
	public ConnectionWindowHandle openWindow(final Shell p, final Function connectionProvider,
																		final boolean createNew) {
		return openWindow(p, connectionProvider, createNew, true, TransferType.OTHER);			
	}
	
	/**
	 * Opens a modal connection manager window, optionally creating a new connection first.
	 * 
	 * @param p shell to use as the parent of this modal window
	 * @param connectionProvider function handed to the window as its connection provider
	 * @param createNew whether to pre-create a new connection and open it in the window
	 * @param canTransfer whether connecting is enabled in the window
	 * @param tt kind of transfer the window is opened for
	 * @return handle to an object representing the connection window, or null if the window
	 *         was not confirmed
	 */
	public ConnectionWindowHandle openWindow(final Shell p, final Function connectionProvider,
																		final boolean createNew, 
																		final boolean canTransfer,
																		final TransferType tt) {
		// Only one window is held at a time, so any window still present is cancelled before a new
		// one is prepared.
		if (null != getWindow()) {
			Logger.warn("MODAL behavior of ConnectionManagerWindow was ignored");
			getWindow().cancelPressed();
		}
		
		try {
			prepareWindow(p, tt);
			final AbstractConnectionManager w = getWindow();

            // insert content into the connection manager
            w.setConnectionProvider(connectionProvider);
            // The tree is repaired first, so dangling or cyclic parents never reach the window's
            // list.
            repairTree();        
            w.setConnectionList(getConnections());                                                            
            w.setConnectEnabled(canTransfer);
            
			if (createNew) {
				final AbstractConnectionNode c = w.createNewConnection();
				if (null == c) {
					// This early return still goes through the finally block, so the window is
					// released.
					return null;
				}
				w.setInitialConnection(c);
			}
			
			// Only an OK return code yields a handle; any other result gives null.
			return (null == w || w.open() != Window.OK)  ? null : w.getWindowHandle();
		} finally {	
			// The window is released on every exit path, including exceptions.
			releaseWindow();
		}
	}		
	
	/**
	 * Obtains the connection info for the connection given in the URL.
	 * 
	 * @param url the serialized connection info
	 * @return the connection info found in the URL
	 */
	abstract Pair parseUrl(final String url) throws ConnectionException;
	
	abstract Map parseUrlParams(final String url);
	
	abstract String toUrl(AbstractConnectionNode c, boolean fullConnectionInfo, boolean pathToWD, boolean bareHost);
		
	abstract String toUrl(Collection c, boolean fullConnectionInfo, boolean pathToWD, boolean bareHost);
	
	public boolean supportsReorder() {
		return false;
	}
	
	public boolean supportsDragDrop() {
		return false;
	}
	
	public List getUnsortedItems() {
		return Collections.emptyList();		
	}
	
	public void deliverList(final List items, 
							final boolean convertSeedlists,
							final Shell owner,
							final Consumer targetFunc) {
		targetFunc.accept(items);
	}

	// *** INTERFACE METHODS ***
	
	/**
	 * Prepares the window for opening
	 * 
	 * @param p parent of the window that will be opened by this implementation 
	 * @param tt kind of transfer the window is opened for	  
	 */
	protected abstract void prepareWindow(final Shell p, final TransferType tt);
	
	/**
	 * Disposes of the connection window once it is no longer needed.
	 */
	protected abstract void releaseWindow();
	
	/**
	 * Creates a new connection in the given group and adds it to the list
	 * 
	 * @param id id of the group to hold the new connection, null for the top level
	 * @return the new connection, or null if none was created
	 */
	abstract AbstractConnectionNode addNewConnection(final UUID id);
	
	/**
	 * Creates a blank connection
	 * 
	 * @return the new connection object
	 */
	protected abstract AbstractConnectionNode createConnection();
	
	/**
	 * Creates a connection group and adds it at the end of the list
	 * 
	 * @param name name of the connection group to create
	 * @param parent parent of the connection group
	 */
	public void addGroup(final String name, final UUID parent) {
		final AbstractConnectionNode group = createConnection();
		group.setName(name);
		group.setParentId(parent);
		group.setGroup(true);		
		// A position of -1 appends the new group at the end of the stored list.
		insertConnection(group, -1);
	}
	
	/**
	 * Opens the connection with the specified ID on a given shell.
	 * 
	 * @param id ID of the connection item
	 * @param s shell under which to nest the connection
	 * 
	 * @return A future representing the connection operation
	 */	
	public abstract ListenableFuture openConnection(UUID id, final Shell s);	
	
	/**
	 * Is the connection ID-ed by the UUID given connected
	 * 
	 * @param id the UUID of the connection to examine
	 * @return true iff that connection is connected
	 */
	abstract boolean isConnected(final UUID id);

	/**
	 * Removes the given connections from the store, together with all descendants of the groups
	 * among them, and preserves the order of all other connections.
	 * 
	 * @param items items to delete from list; descendants of groups are appended to it
	 */
	void removeConnections(final List items) {
		
		// Breadth-first walk over the stored list. Each group's children are appended to items,
		// and nested groups are queued, so whole subtrees are collected.
		final List sortedItems = getStore().getItems();
		final Queue groupsToAdd = new LinkedList();
		
		for (AbstractConnectionNode c : (List<AbstractConnectionNode>)items) {
			if (!c.isGroup()) continue;
			groupsToAdd.add(c.getId());
		}
		
		// now iterate over remaining items (and groups that appear again)
		while (!groupsToAdd.isEmpty()) {
			final UUID targetID = (UUID)groupsToAdd.remove();
			
			// find all items that have this specified as the parent
			for (AbstractConnectionNode c : (List<AbstractConnectionNode>)sortedItems) {
			
				if (!targetID.equals(c.getParentId())) {
					continue;
				}			
				
				// pull up all children from the specified group into the item list then
				items.add(c);
				if (c.isGroup()) {
					groupsToAdd.add(c.getId());
				}	
			}																	
		}

		// The hook sees the full list, descendants included, before anything leaves the store.
		onListChanged(items);
		
		// Removes the first stored entry with each ID and keeps the order of the rest. A node
		// listed twice, e.g. selected and also inside a selected group, is removed once; the
		// second lookup finds nothing.
		for (AbstractConnectionNode f : (List<AbstractConnectionNode>)items) {
			final UUID id = f.getId();
			for (int k = 0; k < sortedItems.size(); k++) {
				final AbstractConnectionNode ay = (AbstractConnectionNode)sortedItems.get(k);
				if (ay.getId().equals(id)) {
					sortedItems.remove(k);
					break;
				}
			}			
		}
								
		getStore().setItems(sortedItems);
						
		getWindow().setConnectionList(getConnections());
	}
	
	/**
	 * Called with the connections that are about to be removed. Does nothing by default.
	 * 
	 * @param items connections that are about to be removed
	 */
	protected void onListChanged(final List items) { }
	
    /**
     * Renames the specified connection, both in the store and in the given object.
     * 
     * @param c connection to rename
     * @param newName name to apply to this connection
     */
    void renameConnection(final AbstractConnectionNode c, final String newName) {
    	// Both objects are renamed only if c's ID is found in the store. Otherwise the store is
    	// written back unchanged.
    	final List sortedItems = getStore().getItems();			    	
		for (AbstractConnectionNode f : (List<AbstractConnectionNode>)sortedItems) {
			if (!Objects.equals(f.getId(), c.getId())) {
				continue;
			}
			f.setName(newName);
			c.setName(newName);
			break;
		}
		
		getStore().setItems(sortedItems);
    }
    
    abstract void cloneConnection(UUID id);
    
	/**
	 * Moves the connections with the given IDs relative to the destination connection.
	 * Without a destination, the connections are moved to the end of the list, without a parent.
	 * 
	 * @param destination connection that determines where to move the connections 
	 * @param items UUIDs of the items that need to be moved
	 * @param position position of the moved connections relative to the destination
	 */
	void moveConnections(final AbstractConnectionNode destination, final List items, 
			final DropPosition position) {
		AbstractConnectionNode moved = null;
		final List sortedItems = getStore().getItems();
		
		if (items == null || items.isEmpty()) {
			return;
		}
		
		for (Object o : items) {
			final UUID id = (UUID)o;
			
			AbstractConnectionNode target = null;
			int targetIdx = -1;
			int sourceIdx = -1;			
			
			// After the loop, moved is the node found for the last ID, or null, and the
			// window uses it in setConnections.
			moved = null;
			
			if (id == null) continue;
			
			// Without a destination, the item loses its parent and goes to the end. It is appended
			// before the removal at k, which leaves index k valid.
			if (destination == null || destination.getId() == null) {

				// move the item to the end
				for (int k = 0; k < sortedItems.size(); k++) {
					if (!id.equals(((AbstractConnectionNode)sortedItems.get(k)).getId())) {
						continue;
					}			
					
					moved = ((AbstractConnectionNode)sortedItems.get(k));
					moved.setParentId(null);
					sortedItems.add(moved);
					sortedItems.remove(k);
					break;
				}
			} else {
				for (int k = 0; k < sortedItems.size(); k++) {
					final AbstractConnectionNode cc = (AbstractConnectionNode)sortedItems.get(k);
					if (id.equals(cc.getId())) {
						sourceIdx = k;
						moved = cc;
					}
					
					// For AS_FIRST_CHILD, the target is the first stored node whose parent is the
					// destination. A destination with no children gives no target, and the item is
					// skipped.
					if (position == DropPosition.AS_FIRST_CHILD) {
						if (target == null && destination.getId().equals(cc.getParentId())) {
							targetIdx = k;
							target = cc;
						}
					} else if (destination.getId().equals(cc.getId())) {
						targetIdx = k;
						target = cc;
					}
					
					// bail out now if we have both the moved item and the target
					if (null != moved && null != target) {
						break;
					}
				}
				
				// Skip IDs not found, a missing target, or a drop onto itself.
				if (null == moved || null == target || moved == target) {
					continue;
				}
				
				// Dropping ON the current parent changes nothing.
				if (position == DropPosition.ON && target.getId().equals(moved.getParentId())) {
					continue;
				}
				
				// Dropped ON a group, the item becomes that group's child and moves to the end of
				// the list.
				if (position == DropPosition.ON && target.isGroup()) {
					
					sortedItems.remove(sourceIdx);					
					
					moved.setParentId(target.getId());
					sortedItems.add(moved);
					
				} else if (position == DropPosition.BEFORE || position == DropPosition.ON || position == DropPosition.AS_FIRST_CHILD) {
					
					// BEFORE, ON a non-group, and AS_FIRST_CHILD all take the target's parent and
					// are placed at the target's index.
					sortedItems.remove(sourceIdx);
					
					moved.setParentId(target.getParentId());
					
					// Removing an earlier source shifts the target left by one. E.g. source 2,
					// target 5: the target is now at 4, and inserting at 4 puts the item just
					// before it.
					if (sourceIdx < targetIdx) {
						targetIdx--;					
					}
					
					sortedItems.add(targetIdx, moved);
					
				} else if (position == DropPosition.AFTER) {
					
					sortedItems.remove(sourceIdx);
					
					moved.setParentId(target.getParentId());
					if (sourceIdx < targetIdx) {
						targetIdx--;					
					}
					
					// E.g. source 2, target 5: the target is now at 4, and inserting at 5 puts the
					// item just after it.
					sortedItems.add(targetIdx + 1, moved);
				}
			}
		}				
			
		getStore().setItems(sortedItems);
		getView().filterConnections(sortedItems);
		
		getWindow().setConnections(sortedItems, moved);
	}
	
	/**
	 * A public method to be used when a list of connections are being added into this manager
	 * 
	 * @param atPosition position to insert, or -1 to append
	 * @param connections connections to insert
	 */
	public void insertConnections(final int atPosition, final List connections) {
		final List sortedItems = getStore().getItems();
		
		// -1 appends. Any other index must be within the list bounds, or addAll throws.
		if (atPosition == -1) {
			sortedItems.addAll(connections);
		} else {
			sortedItems.addAll(atPosition, connections);
		}

		getStore().setItems(sortedItems);					
		getView().filterConnections(sortedItems);
		
		// re-load the connections to the window                            
		getWindow().setConnectionList(sortedItems);
		getWindow().selectConnections(connections);
	}		
	
	/**
	 * Inserts a single connection and shows it in the window.
	 * 
	 * @param atPosition position to insert, or -1 to append
	 * @param connection connection to insert
	 */	
	protected void insertConnection(final AbstractConnectionNode connection, final int atPosition) {
		final List sortedItems = getStore().getItems();
		
		if (atPosition == -1) {
			sortedItems.add(connection);
		} else {
			sortedItems.add(atPosition, connection);
		}

		getStore().setItems(sortedItems);					
		getView().filterConnections(sortedItems);
		getWindow().setConnections(sortedItems, connection); // re-load the connections to the window                            		
	}
	
	/**
	 * A public method to be used when a list of connections are being added into this manager
	 * 
	 * @param atPosition position to insert, or -1 to append
	 * @param connections connections to insert
	 */
	public void insertConnections(final int atPosition, final AbstractConnectionNode ... connections) {
		insertConnections(atPosition, Arrays.asList(connections));
	}
	
	/**
	 * Returns the stored connections after {@link #filterList(List)}, and passes them to the view's filter.
	 * 
	 * @return the list of connections to use for the tree
	 */
	public List getConnections() {
		final List sortedList = getStore().getItems();
		final List filteredList = filterList(sortedList);
		getView().filterConnections(filteredList);
		return filteredList;
	}

	/**
	 * Repairs connections with dangling parents, parents that aren't groups and group cycles,
	 * and saves the store if anything was fixed
	 */
	protected void repairTree() {
		List connectionStore = getStore().getItems();
	
		// build a list of all connections in the tree by key
		boolean needSave = false;
		final Map keyMap = new HashMap<>();
		for (AbstractConnectionNode nt : (List<AbstractConnectionNode>)connectionStore) {
			keyMap.put(nt.getId(), nt);
		}
		
		// A parent that is missing or is not a group is cleared, which moves the node to the root.
		for (AbstractConnectionNode nt : (List<AbstractConnectionNode>)connectionStore) {
			final UUID parent = nt.getParentId();
			if (parent == null) continue;
			
			final AbstractConnectionNode pObj = (AbstractConnectionNode)keyMap.get(parent);
			if (pObj == null) {
				Logger.error("Detected dangling connection: " + 
			                    nt.getId().toString() + " " + parent.toString() + " ... fixed");
				needSave = true;
				nt.setParentId(null);
			} else if (!pObj.isGroup()) {
				Logger.error("Detected parent that isn't a group: " + 
                        nt.getId().toString() + " " + parent.toString() + " ... fixed");
				needSave = true;
				nt.setParentId(null);
			} 
		}
		
		// Runs after the parent fixes above. An IllegalStateException from resolvePathByMap is
		// treated as a cycle, and it is cut by moving that group to the root.
		for (AbstractConnectionNode nt : (List<AbstractConnectionNode>)connectionStore) {
			if (!nt.isGroup()) continue;
			
			try {
				nt.resolvePathByMap(connectionStore);
			} catch (IllegalStateException ise) {
				// this connection needs to be fixed because it poses a cyclic dependency case
				Logger.error("Cutting group cycle at " + nt.getId().toString());
				needSave = true;
				nt.setParentId(null);
			}
		}
		
		// The store is written only if something was changed.
		if (needSave) {
			getStore().setItems(connectionStore);
		}		
	}
	
	/**
	 * Moves the given items, up to the view's restriction level, to the top of the list in the
	 * given order and removes their parents.
	 * 
	 * @param items items to reorder into the list
	 */
	public void reorderItems(final List items) {
		final ConnectionStore connections = getStore();
		final List target = new ArrayList(getStore().getItems());

		// Only the first getRestrictionLevel() items are moved. Each goes to index g, so they keep
		// the order of items. E.g. level 2 and items [c, a, b] put c then a at the top.
		for (int g = 0; g < getView().getRestrictionLevel() && g < items.size(); g++) {
			final AbstractConnectionNode item = (AbstractConnectionNode)items.get(g);

			// remove the item from the main list			
			for (int k = 0; k < target.size(); k++) {
				if (!Objects.equals(((AbstractConnectionNode)target.get(k)).getId(), item.getId())) {
					continue;
				}			
				// Only the first entry with that ID is removed. An item that is not found is still
				// inserted.
				target.remove(k);
				break;				
			}
			
			item.setParentId(null);
			target.add(g, item);		
		}
		
		connections.setItems(target);				
	}
	
	/**
	 * Finds the connection that matches the UUID specified. If one is not found, null is returned.
	 * 
	 * @param id the UUID of the connection to find
	 * 
	 * @return the connection with the specified ID, null if none is found
	 */
	public AbstractConnectionNode findConnection(final UUID id) {
		// Searches the filtered connection list, not the whole store. Objects.equals lets a null
		// ID be looked up without throwing.
		return ((List<AbstractConnectionNode>)getConnections()).stream().filter(n -> Objects.equals(id, n.getId())).findFirst().orElse(null);
	}
	
	
	/**
	 * Filters the list for display. Returns it unchanged by default.
	 * 
	 * @param original the original list of root items
	 * @return original, filtered as appropriate
	 */
	protected List filterList(final List original) {
		return original;
	}
	
	/**
	 * Applies the color to the specified connection and all of its descendants.
	 * 
	 * @param node node to color first
	 * @param color color to apply to this node
	 */
	protected void colorBranch(final AbstractConnectionNode node, final Color color) {
		List connectionStore = getStore().getItems();
		// Breadth-first walk: each node's color is set and applied before its children are queued.
		final Queue bfsQueue = new LinkedList();
		bfsQueue.add(node);
		
		while (!bfsQueue.isEmpty()) {

			// poll for the next element and add all children into the queue subsequently		
			final AbstractConnectionNode current = (AbstractConnectionNode)bfsQueue.poll();			
			current.getColorStore().setColor(color);			
			current.getColorStore().apply();
			
			for (AbstractConnectionNode c : (List<AbstractConnectionNode>)connectionStore) {
				if (current.getId().equals(c.getParentId())) {
					bfsQueue.add(c);
				}
			}
		}
	}
	
	/**
	 * A cached pool creates threads on demand and reuses idle ones. Each thread is a named
	 * BackgroundThread.
	 */
	protected ListeningExecutorService createExecutor() {
		return MoreExecutors.listeningDecorator(
				Executors.newCachedThreadPool(runnable -> new BackgroundThread(runnable, "Connection Manager Thread"))
				);
	}
	
	/**
	 * Gets the connection store used by this manager
	 * 
	 * @return the connection store
	 */
	public abstract ConnectionStore getStore();
	
	/**
	 * @return reference to the connection manager window created by prepareWindow
	 */
	protected abstract AbstractConnectionManager getWindow();
	
	/**
	 * Gets the connection view used by this manager
	 * 
	 * @return the connection view
	 */
	protected abstract ConnectionRestrictions getView();
	
	/**
	 * Copies the fields of source into the stored node with connectionKey and sets its parent.
	 * Returns false if no stored node has that ID.
	 */
	protected boolean reparent(final AbstractConnectionNode source, 
								final UUID connectionKey, final UUID parentKey) {
		AbstractConnectionNode dest = null;
		List connectionStore = getStore().getItems();
		
		for (AbstractConnectionNode c : (List<AbstractConnectionNode>)connectionStore) {
			if (connectionKey.equals(c.getId())) {
				c.copyFrom(source, false);
				dest = c;
				break;
			}
		}
				
		if (dest == null) return false;

		final UUID prevKey = dest.getParentId();					
		dest.setParentId(parentKey);
						
		getStore().setItems(connectionStore);

		// re-load the connections to the window                            		
		getWindow().setConnections(getConnections(), dest);
		
		if (!Objects.equals(prevKey, parentKey)) {
			moveConnections(findConnection(parentKey), Collections.singletonList(dest.getId()), DropPosition.ON);
		}
		
		return true;
	}
}
