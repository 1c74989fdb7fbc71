package t3.dataman.gui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * The tree on the left of the main window: one root per open connection, with the content that the roots'
 * children give. Empty until a connection is opened.
 */
public class Navigator {

  protected final TreeViewer viewer;
  protected final List roots = new ArrayList();

  public Navigator(Composite parent) {
    viewer = new TreeViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    viewer.setContentProvider(new ITreeContentProvider() {
      @Override
      public Object[] getElements(Object input) {
        return ((List) input).toArray();
      }

      @Override
      public Object[] getChildren(Object parentElement) {
        return Navigator.this.getChildren(parentElement);
      }

      @Override
      public Object getParent(Object element) {
        return null;
      }

      @Override
      public boolean hasChildren(Object element) {
        return getChildren(element).length > 0;
      }
    });
    viewer.setInput(roots);
  }

  /** The children shown under an element; none here. */
  protected Object[] getChildren(Object element) {
    return new Object[0];
  }

  public Tree getTree() {
    return viewer.getTree();
  }

  /** Reads the roots and their children again. */
  public void refresh() {
    if (!viewer.getControl().isDisposed()) {
      viewer.refresh();
    }
  }
}
