/*
 * On selection, asks the operating system, through SWT's Program.launch, to open owner.path with
 * its associated program.
 */
package t3.dataman.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class LaunchProgramListener extends SelectionAdapter {

  final ExternalLaunchData owner;

  LaunchProgramListener(ExternalLaunchData owner) {
    this.owner = owner;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    Program.launch(owner.path);
  }
}
