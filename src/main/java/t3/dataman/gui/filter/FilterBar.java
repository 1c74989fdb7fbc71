package t3.dataman.gui.filter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A bar under a header that holds filter controls; hidden and taking no room while it holds none.
 */
public class FilterBar extends Composite implements FilterBarHost {

  public FilterBar(Composite parent, int style) {
    super(parent, style);
    setLayout(new GridLayout(1, false));
    GridData data = new GridData(SWT.FILL, SWT.TOP, true, false);
    data.exclude = true;
    setLayoutData(data);
    setVisible(false);
  }
}
