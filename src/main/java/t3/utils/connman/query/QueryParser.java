package t3.utils.connman.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the query of a URI text into its raw {@code name=value} pieces. The pieces are
 * separated by {@code &}; an {@code &amp;} is the escaped form of an {@code &} inside a value
 * and does not separate.
 */
public class QueryParser {
    private final List<String> parameters = new ArrayList<>();

    public QueryParser(String uri) {
        int start = uri == null ? -1 : uri.indexOf('?');
        if (start < 0) {
            return;
        }
        String query = uri.substring(start + 1);
        int from = 0;
        for (int i = 0; i < query.length(); i++) {
            if (query.charAt(i) == '&' && !query.startsWith("&amp;", i)) {
                add(query.substring(from, i));
                from = i + 1;
            }
        }
        add(query.substring(from));
    }

    private void add(String piece) {
        if (!piece.isEmpty()) {
            parameters.add(piece);
        }
    }

    /**
     * @return the raw pieces of the query, in order; empty when the text has no query
     */
    public List<String> getParameters() {
        return parameters;
    }
}
