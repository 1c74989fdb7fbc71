/*
 * Holds a field name with an enabled flag, with helpers that wrap a raw name list into entries and
 * collect the names still enabled.
 */
package t3.export.dialog;

import java.util.ArrayList;
import java.util.List;

class ExportField {

    final String fieldName;
    private boolean enabled;

    public ExportField(String fieldName) {
        this.fieldName = fieldName;
        // New entries start enabled, so each field is exported until set otherwise.
        this.enabled = true;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * Keeps input order; each element is cast to String, so a non-String element throws
     * ClassCastException.
     */
    public static List fromNames(List names) {
        final List result = new ArrayList();
        names.forEach((name) -> {
            result.add(new ExportField((String) name));
        });
        return result;
    }

    /**
     * Elements must be ExportField. Returns the names of enabled ones,
     * in list order.
     */
    public static List enabledNames(List fields) {
        final ArrayList result = new ArrayList();
        fields.stream()
                .filter((item) -> (((ExportField) item).enabled))
                .forEach((item) -> {
                    result.add(((ExportField) item).fieldName);
                });
        return result;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
