package t3.compare.core;

import java.util.ArrayList;
import java.util.List;

import compare.config.ComparisonConfig;

/**
 * The comparisons that a compare run asks for, one ComparisonConfig each; every one gets its own
 * result tab.
 */
public class ComparisonResult {

    private final List comparisons;

    public ComparisonResult(List<ComparisonConfig> comparisons) {
        this.comparisons = new ArrayList(comparisons);
    }

    public List getComparisons() {
        return comparisons;
    }
}
