package t3.utils.search;

import java.util.List;
import java.util.Set;

/**
 * The nodes of a search index that match a set of lowercase tokens.
 */
public interface SearchResult {

    /**
     * @return the nodes, in their order, whose name or server label holds every token
     */
    List search(Set<String> tokens);
}
