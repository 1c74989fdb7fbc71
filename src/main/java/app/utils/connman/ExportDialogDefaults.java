package app.utils.connman;

import t3.utils.swt.LayoutDataBuilder;

/**
 * Default values for usage in the Export dialog
 */
public class ExportDialogDefaults {

	/**
	 * This is index-aligned with FILTER_NAMES, where entry i describes pattern i, so the two
	 * arrays must change together.
	 */
	public static final String[] FILTER_PATTERNS = new String[] {
		"*.uri",
		"*.txt",
		"*",
	};

	public static final String[] FILTER_NAMES = new String[] {
		"Connection URI files (*.uri)",
		"Text files (*.txt)",
		"All files (*)",
	};

	/**
	 * Creates a default layout for a export dialog
	 *
	 * @return layout data for the export dialog
	 */
	protected static LayoutDataBuilder createDialogLayout() {
		// 725 by 350 is the preferred size; grab lets the area grow with the dialog.
		return LayoutDataBuilder.fillDefaults()
				.grab(true, true)
				.hint(725, 350);
	}

}
