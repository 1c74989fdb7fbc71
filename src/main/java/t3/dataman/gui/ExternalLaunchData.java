package t3.dataman.gui;

/**
 * A file, folder or web address to open with the platform's default program.
 */
class ExternalLaunchData {

  final String path;

  ExternalLaunchData(String path) {
    this.path = path;
  }
}
