/*
 * Shows TreeRow items as a flat, single-selection list inside a JFace TreeViewer. Callers set the
 * input, an array or collection read by ArrayContentProvider, through getViewer. Each row shows
 * its icon and "title - detail", or the title alone when the detail is null or empty; for example
 * "Pro" with "expired" shows "Pro - expired".
 */
package t3.utils;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * A flat tree of TreeRow items (title and detail) for the licence dialog.
 */
public class LicenseTreeViewer {

    private final TreeViewer viewer;

    public LicenseTreeViewer(Composite parent) {
        viewer = new TreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
        // GridData as layout data assumes the parent uses a GridLayout.
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(new RowContentProvider());
        viewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                // Every input element must be a TreeRow; anything else throws ClassCastException
                // here and in getImage.
                TreeRow row = (TreeRow) element;
                return row.getDetail() == null || row.getDetail().isEmpty() ? row.getTitle() : row.getTitle() + " - " + row.getDetail();
            }

            @Override
            public Image getImage(Object element) {
                return ((TreeRow) element).getIcon();
            }
        });
    }

    public TreeViewer getViewer() {
        return viewer;
    }

    public void addSelectionListener(ISelectionChangedListener listener) {
        viewer.addSelectionChangedListener(listener);
    }

    /**
     * Selects the row at index (the last row when past the end) and notifies the listeners.
     */
    public void selectIndex(int index) {
        Tree tree = viewer.getTree();
        // An empty tree returns early, since the clamp below would otherwise ask for item -1.
        if (tree.getItemCount() == 0) {
            return;
        }
        // The index is clamped to the valid range: with 5 items, 9 selects item 4 and -3 selects
        // item 0.
        Object row = tree.getItem(Math.min(Math.max(index, 0), tree.getItemCount() - 1)).getData();
        // Passing true also scrolls the row into view, and the selection change reaches the
        // registered listeners.
        viewer.setSelection(new StructuredSelection(row), true);
    }

    public void selectFirst() {
        selectIndex(0);
    }

    /** Rows are a flat array: no children. */
    private static class RowContentProvider extends ArrayContentProvider implements ITreeContentProvider {

        @Override
        public Object[] getChildren(Object parentElement) {
            // Every row is a leaf, so the tree shows no expanders.
            return new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            return false;
        }
    }
}
