/*
 * Orders AbstractConnectionNode rows in the JFace tree by one SortField and a direction held as an
 * SWT constant. sortBy changes the field or flips the direction. compare puts groups ahead of
 * connections, compares the chosen field, then negates the result for the descending direction.
 */
package app.utils.connman;

import com.google.common.base.Strings;

import java.time.Instant;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

import t3.utils.swt.WidgetUtils;

/**
 *
 * This defines the sorting algorithm for the content tree.
 *
 */
public class ConnectionComparator extends ViewerComparator {

    private final ConnectionTree owner;

    public ConnectionComparator(ConnectionTree owner) {
        this.owner = owner;
    }

    /**
     * Package-visible so ConnectionTree can write this and sortDirection directly when it restores
     * saved preferences.
     */
    SortField sortField = SortField.NAME;

    /**
     * While it is SWT.NONE, compare returns 1 for every pair.
     */
    int sortDirection = SWT.NONE;

    public int getSortDirection() {
        return sortDirection;
    }

    public void sortBy(SortField sortField) {
        if (sortField == this.sortField) {
            // The same column was picked again, so the stored direction is mapped through
            // WidgetUtils, toggled and mapped back. A different column always starts from the
            // mapped SWT.UP.
            sortDirection = WidgetUtils.mapSortDirection(WidgetUtils.toggleSortDirection(WidgetUtils.mapSortDirection(this.sortDirection)));
        } else {
            this.sortField = sortField;
            sortDirection = WidgetUtils.mapSortDirection(SWT.UP);
        }
    }

    @Override
    public int compare(Viewer _viewer, Object _e1, Object _e2) {
        AbstractConnectionNode lhs = (AbstractConnectionNode) _e1;
        AbstractConnectionNode rhs = (AbstractConnectionNode) _e2;

        if (sortDirection == SWT.NONE) {
            return 1;
        }

        // These group checks run before any field comparison and before the direction is applied,
        // so groups stay above connections in both directions.
        if (lhs.isGroup() && !rhs.isGroup()) {
            return -1;
        }

        if (!lhs.isGroup() && rhs.isGroup()) {
            return 1;
        }

        String stringLhs;
        String stringRhs;

        switch (sortField) {
        case NAME:
            stringLhs = Strings.nullToEmpty(lhs.getName());
            stringRhs = Strings.nullToEmpty(rhs.getName());
            break;

        case SERVER:
            // Groups compare as empty strings under this field, so any two groups are equal here.
            stringLhs = Strings.nullToEmpty(lhs.isGroup() ? "" : lhs.formatLabel(false));
            stringRhs = Strings.nullToEmpty(rhs.isGroup() ? "" : rhs.formatLabel(false));
            break;

        case SECURITY:
            stringLhs = Strings.nullToEmpty(lhs.isGroup() ? "" : lhs.getTypeLabel());
            stringRhs = Strings.nullToEmpty(rhs.isGroup() ? "" : rhs.getTypeLabel());
            break;

        case LAST_ACCESSED:
            // Rows without a last-connected time go after those with one. Their placement is not
            // flipped by the direction, because these returns come before the negation.
            if (lhs.isGroup() && rhs.isGroup()) {
                return 0;
            }

            Instant lhsLastUsedInstant = lhs.getLastConnected();
            Instant rhsLastUsedInstant = rhs.getLastConnected();

            if (lhsLastUsedInstant == null && rhsLastUsedInstant == null) {
                return 0;
            }

            if (lhsLastUsedInstant == null) {
                return 1;
            }

            if (rhsLastUsedInstant == null) {
                return -1;
            }

            int compareResult = lhsLastUsedInstant.compareTo(rhsLastUsedInstant);

            if (this.sortDirection == WidgetUtils.mapSortDirection(SWT.DOWN)) {
                compareResult = -compareResult;
            }
            return compareResult;

        case QUICK_CONNECT_SHORTCUT:
            stringLhs = Strings.nullToEmpty(lhs.isGroup() ? "" : lhs.getKind());
            stringRhs = Strings.nullToEmpty(rhs.isGroup() ? "" : rhs.getKind());
            break;

        default:
            stringLhs = "";
            stringRhs = "";
            break;
        }

        // Example: names "alpha" and "beta" give a negative value, which puts alpha first; the
        // descending mapping negates it, so beta comes first.
        int compareResult = stringLhs.compareTo(stringRhs);

        if (this.sortDirection == WidgetUtils.mapSortDirection(SWT.DOWN)) {
            compareResult = -compareResult;
        }
        return compareResult;
    }
}
