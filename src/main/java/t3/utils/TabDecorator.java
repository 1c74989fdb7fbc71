package t3.utils;

import t3.utils.ui.tabs.ContentTab;

/**
 * Marks a content tab with what it shows: the kind of tab and its database and collection.
 */
public final class TabDecorator {

    private TabDecorator() {
    }

    public static void decorate(ContentTab tab, TabKind kind, String database, String collection) {
        if (tab == null || tab.isDisposed()) {
            return;
        }
        String target = database + "." + collection;
        tab.setToolTipText(kind.getLabel() + ": " + target);
        if (tab.getText() == null || tab.getText().isEmpty()) {
            tab.setText(kind.getLabel() + ": " + collection);
        }
    }
}
