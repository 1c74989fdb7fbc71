/*
 * Pairs an Exporter with a display name and an enabled flag for the session; all three are set
 * only by the constructor and read through getters.
 */
package t3.dataman.gui;

import t3.utils.export.Exporter;

class ExportEntry {

  private final String name;
  private Exporter exporter;
  private boolean exportEnabled;

  final AppSession appWindow;

  public ExportEntry(
      AppSession appWindow, String name, Exporter exporter, boolean isEnabled) {
    this.appWindow = appWindow;
    this.name = name;
    this.exporter = exporter;
    exportEnabled = isEnabled;
  }

  public boolean isExportEnabled() {
    return exportEnabled;
  }

  public Exporter getExporter() {
    return exporter;
  }

  public String getName() {
    return name;
  }
}
