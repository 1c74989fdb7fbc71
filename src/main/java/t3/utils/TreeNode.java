package t3.utils;

/**
 * A node of a tree that a search can find by its name or by its server label.
 */
public interface TreeNode {

    /**
     * @return the name of the node, never null
     */
    String getName();

    /**
     * @param bare true for the short form of the label
     * @return the server label of the node, never null
     */
    String formatLabel(boolean bare);
}
