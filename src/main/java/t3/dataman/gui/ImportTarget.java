/*
 * Pairs an import source with a name; both fields are final.
 */
package t3.dataman.gui;

import t3.utils.data.ImportSource;

class ImportTarget {
  final ImportSource source;
  final String name;

  ImportTarget(ImportSource source, String name) {
    this.source = source;
    this.name = name;
  }
}
