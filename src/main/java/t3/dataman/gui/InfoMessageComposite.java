package t3.dataman.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;

/**
 * Two-column row with an info icon and the message. Only the message label grabs extra space, so
 * the icon column keeps its natural width.
 */
public class InfoMessageComposite extends Composite {

  public InfoMessageComposite(Composite parent, String message) {
    super(parent, 0);
    setLayout(LayoutBuilder.defaultLayout().columns(2).spacing(10, 0).create());

    Label icon = new Label(this, 0);
    icon.setLayoutData(LayoutDataBuilder.defaultData().align(16777216, 128).build());
    icon.setImage(IconLoader.getImage(IconName.Info));

    Label messageLabel = new Label(this, 64);
    messageLabel.setLayoutData(LayoutDataBuilder.defaultData().grab(true, true).build());
    messageLabel.setText(message);
  }
}
