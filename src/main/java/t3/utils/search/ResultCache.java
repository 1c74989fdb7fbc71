package t3.utils.search;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import t3.utils.TreeNode;

/**
 * Keeps the search indexes of the last few node lists, so that typing in a filter does not index the same nodes again.
 */
public class ResultCache {

    private final Map<List<TreeNode>, SearchIndex> indexes;
    private final Supplier<SearchIndex> factory;

    /**
     * @param capacity how many indexes are kept
     * @param factory makes an empty index
     */
    public ResultCache(int capacity, Supplier<SearchIndex> factory) {
        this.factory = factory;
        this.indexes = new LinkedHashMap<List<TreeNode>, SearchIndex>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<List<TreeNode>, SearchIndex> eldest) {
                return size() > capacity;
            }
        };
    }

    /**
     * @return the index of these nodes, made when it is not kept
     */
    public SearchResult get(TreeNode[] nodes) {
        return indexes.computeIfAbsent(Arrays.asList(nodes), key -> {
            SearchIndex index = factory.get();
            index.index(nodes);
            return index;
        });
    }
}
