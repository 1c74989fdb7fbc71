/*
 * Holds what one export needs: a source, an exporter, options and an output name, all final.
 * replace carries the constructor's replaceDialogAlreadyConfirmed argument.
 */
package t3.dataman.gui;

import t3.utils.data.ExportSource;
import t3.utils.export.ExportOptions;
import t3.utils.export.Exporter;

class ExportRequest {

  final ExportSource source;
  final Exporter exporter;
  final ExportOptions options;
  final String outputName;
  final boolean replace;

  ExportRequest(
      ExportSource source,
      Exporter exporter,
      ExportOptions options,
      String outputName,
      boolean replaceDialogAlreadyConfirmed) {
    this.source = source;
    this.exporter = exporter;
    this.options = options;
    this.outputName = outputName;
    this.replace = replaceDialogAlreadyConfirmed;
  }
}
