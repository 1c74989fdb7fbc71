/*
 * Lists the licence editions with their display names; getFullAppDisplayString puts the program's
 * name in front of the edition's display name.
 */
package t3.utils;

/**
 * The editions a licence can cover.
 */
public enum AppEdition {
    BASIC("Basic"),
    PRO("Pro"),
    ULTIMATE("Ultimate"),
    ENTERPRISE("Enterprise");

    private final String displayName;

    AppEdition(String displayName) {
        this.displayName = displayName;
    }

    public String displayString() {
        return displayName;
    }

    public String getFullAppDisplayString() {
        return "Dataman " + displayName;
    }
}
