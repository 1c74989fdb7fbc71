/*
 * Shows the Info icon beside a message in a two-column layout. The icon label is aligned with
 * (CENTER, TOP) in its cell. The SWT.WRAP message label grabs the remaining space in both
 * directions, so long text wraps to the width it is given.
 */
package t3.dataman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

public class InfoMessageComposite extends Composite {

  public InfoMessageComposite(Composite parent, String message) {
    super(parent, SWT.NONE);
    setLayout(LayoutBuilder.defaultLayout().columns(2).spacing(10, 0).create());

    Label icon = new Label(this, SWT.NONE);
    icon.setLayoutData(LayoutDataBuilder.defaultData().align(SWT.CENTER, SWT.TOP).build());
    icon.setImage(IconLoader.getImage(IconName.Info));

    Label messageLabel = new Label(this, SWT.WRAP);
    messageLabel.setLayoutData(LayoutDataBuilder.defaultData().grab(true, true).build());
    messageLabel.setText(message);
  }
}
