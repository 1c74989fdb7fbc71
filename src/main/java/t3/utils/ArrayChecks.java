package t3.utils;

/**
 * Checks on arrays.
 */
public final class ArrayChecks {

    private ArrayChecks() {
    }

    /**
     * @return true for a null or empty array
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
