package t3.utils.search;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import t3.utils.TreeNode;

/**
 * An index of tree nodes by the words of their name and server label.
 */
public class SearchIndex implements SearchResult {

    private final boolean ignoreCase;
    private final List<TreeNode> nodes = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();

    /**
     * @param ignoreCase whether upper and lower case match each other
     */
    public SearchIndex(boolean ignoreCase) {
        this.ignoreCase = ignoreCase;
    }

    /**
     * Adds the nodes to the index.
     */
    public void index(TreeNode[] treeNodes) {
        for (TreeNode node : treeNodes) {
            nodes.add(node);
            texts.add(normalize(node.getName() + "\n" + node.formatLabel(false)));
        }
    }

    private String normalize(String text) {
        return ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
    }

    @Override
    public List search(Set<String> tokens) {
        List result = new ArrayList();
        for (int i = 0; i < nodes.size(); i++) {
            boolean all = true;
            for (String token : tokens) {
                all &= texts.get(i).contains(normalize(token));
            }
            if (all) {
                result.add(nodes.get(i));
            }
        }
        return result;
    }
}
