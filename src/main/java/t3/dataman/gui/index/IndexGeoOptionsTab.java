/*
 * Builds the scrollable Geo Options sub-tab of the index editor, with inputs for 2d bounds and bit
 * precision, the 2dsphere index version and the geoHaystack bucket size. Each edit or combo
 * selection runs loadFromTab on the parent tab and then refreshState, so the shared index model
 * follows the widgets as they change. writeState copies parsed widget values into an IndexSpec,
 * loadFromServer fills the widgets from a copy of the parent's model, and validate checks that the
 * numeric texts parse. Instances come from getOrCreate or from the restoring package constructor,
 * and captureState snapshots the tab for persistence.
 */
package t3.dataman.gui.index;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.dataman.gui.index2.IndexSpec;
import t3.dataman.gui.index.validation.GeoOptionsValidator;
import t3.utils.StringChecks;
import t3.utils.connman.version.ServerVersion;
import t3.utils.gui.dialogs.MessageBoxes;
import t3.utils.state.ParamMap;
import t3.utils.state.PersistentState;
import t3.utils.state.SubTab;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

public class IndexGeoOptionsTab extends IndexSubTab implements SubTab {

	private static final String tabName = "Geo Options";

	/**
	 * Blank or unparsable text in these inputs becomes null in the model; see writeState.
	 */
	private final Text lowerBoundText;
	private final Text upperBoundText;
	private final Text bitPrecisionText;
	/**
	 * The item index equals the sphere index version, and index 0 means no version is set.
	 */
	private final Combo sphereVersionCombo;
	private final Text bucketSizeText;

	// Constructor that restores the tab from persistent state

	IndexGeoOptionsTab(IndexGeoOptionsSubTabState state, ParamMap params) {
		// Builds the widgets through the private constructor using the parent tab stored under
		// "parentIndexTab", then runs finishRestore in place of the afterCreate that getOrCreate
		// calls.
		this((IndexCreateTab) params.get("parentIndexTab"));
		finishRestore();
	}

	// Standard public getOrCreate() method calls the private constructor
	// the first time, then returns that created instance on subsequent calls

	public static IndexGeoOptionsTab getOrCreate(IndexCreateTab parentTab) {

		// SubTab.find looks up an existing tab of this class for the same parent; afterCreate runs
		// only when none is found and a new one is built.
		ParamMap params = new ParamMap("parentIndexTab", parentTab);
		IndexGeoOptionsTab tab = (IndexGeoOptionsTab) SubTab.find(IndexGeoOptionsTab.class, params);
		if (tab == null) {
			tab = new IndexGeoOptionsTab(parentTab);
			tab.afterCreate();
		}
		return tab;
	}

	// Private constructor creates the tab when it is not found

	private IndexGeoOptionsTab(IndexCreateTab parentTab) {
		super(parentTab, SWT.V_SCROLL);
		// Fills and grabs in both directions so the scrolled area takes the whole tab.
		setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(1, 1).setGrab(true, true).build());

		Composite parent = new Composite(this, SWT.NONE);
		// Each option row fills the four columns in order: a blank indent label, the caption, the
		// input, then the help text added by addHelpText.
		parent.setLayout(LayoutBuilder.create().setColumns(4).setEqualWidth(false).build());

		// 2D options

		Label label = new Label(parent, SWT.NONE);
		label.setText("2D:");

		// An empty label spanning the other three columns finishes the "2D:" heading row.
		label = new Label(parent, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(3, 1).setGrab(true, false).build());

		// A blank label fills the indent column so the caption lands in column two.
		label = new Label(parent, SWT.NONE);

		label = new Label(parent, SWT.NONE);
		label.setText("Lower Bound:");

		lowerBoundText = WidgetFactory.TEXT_FACTORY.createWidget(parent);
		lowerBoundText.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		lowerBoundText.addFocusListener(parentTab.getFocusListener());
		// Every keystroke pushes the edit through loadFromTab on the parent tab, then
		// refreshState; no parse check happens here, and validate reports bad text separately.
		lowerBoundText.addModifyListener(arg0 -> {
			loadFromTab(parentTab);
			refreshState();
		});
		// Registers the input under the key "2DlowerBound"; each other input uses its own "2D..."
		// key.
		registerControl(lowerBoundText, "2DlowerBound");
		String helpText = "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. "
				+ "If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\n"
				+ "You can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.";
		WidgetUtils.addHelpText(parent, helpText, 400);

		label = new Label(parent, SWT.NONE);

		label = new Label(parent, SWT.NONE);
		label.setText("Upper Bound:");

		upperBoundText = WidgetFactory.TEXT_FACTORY.createWidget(parent);
		upperBoundText.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		upperBoundText.addFocusListener(parentTab.getFocusListener());
		upperBoundText.addModifyListener(arg0 -> {
			loadFromTab(parentTab);
			refreshState();
		});
		registerControl(upperBoundText, "2DupperBound");
		helpText = "By default, a 2d index assumes longitude and latitude and has boundaries of -180 inclusive and 180 non-inclusive. "
				+ "If documents contain coordinate data outside of the specified range, MongoDB returns an error.\n\n"
				+ "You can build a 2d geospatial index with a location range other than the default by specifying a different lower and upper bound.";
		WidgetUtils.addHelpText(parent, helpText, 400);

		label = new Label(parent, SWT.NONE);

		label = new Label(parent, SWT.NONE);
		label.setText("Bit Precision:");

		bitPrecisionText = WidgetFactory.TEXT_FACTORY.createWidget(parent);
		bitPrecisionText.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		bitPrecisionText.addFocusListener(parentTab.getFocusListener());
		bitPrecisionText.addModifyListener(arg0 -> {
			loadFromTab(parentTab);
			refreshState();
		});
		registerControl(bitPrecisionText, "2DbitPrecision");
		helpText = "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, which is roughly equivalent to "
				+ "60 centimeters of precision using the default range of -180 to 180. Precision is measured by the size in bits of the "
				+ "geohash values used to store location data. You can configure geospatial indexes with up to 32 bits of precision.";
		WidgetUtils.addHelpText(parent, helpText, 400);

		// 2DSphere options

		label = new Label(parent, SWT.NONE);
		label.setText("2D Sphere:");
		// Unlike the "2D:" heading, this heading spans all four columns itself, so no filler label
		// follows it.
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(4, 1).setGrab(true, false).build());

		label = new Label(parent, SWT.NONE);

		label = new Label(parent, SWT.NONE);
		label.setText("Sphere Version:");

		sphereVersionCombo = WidgetFactory.COMBO_FACTORY.createWidget(parent);
		sphereVersionCombo.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		sphereVersionCombo.add("(default)");
		sphereVersionCombo.add("Version 1");
		sphereVersionCombo.add("Version 2");
		// The "Version 3" entry is added only when the connection passes the 3.2 check;
		// removeVersion3Option can drop it later.
		if (parentTab.checkConnection(ServerVersion.of(3, 2))) {
			sphereVersionCombo.add("Version 3");
		}
		// Starts on "(default)", which writeState turns into a null version.
		sphereVersionCombo.select(0);
		sphereVersionCombo.addFocusListener(parentTab.getFocusListener());
		// Selection changes go through SphereVersionListener, which runs the same loadFromTab and
		// refreshState pair as the text inputs.
		sphereVersionCombo.addSelectionListener(new SphereVersionListener(this, parentTab));
		registerControl(sphereVersionCombo, "2DsphereVersion");
		helpText = "Choose the version of the 2dsphere index. MongoDB 2.6 introduced version 2 of 2dsphere indexes. " + "Version 2 is the default version of 2dsphere indexes created in MongoDB 2.6.";
		WidgetUtils.addHelpText(parent, helpText, 400);

		// Geo Haystack options

		label = new Label(parent, SWT.NONE);
		label.setText("Geo Haystack:");
		label.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setSpan(4, 1).setGrab(true, false).build());

		label = new Label(parent, SWT.NONE);

		label = new Label(parent, SWT.NONE);
		label.setText("Bucket Size:");

		bucketSizeText = WidgetFactory.TEXT_FACTORY.createWidget(parent);
		bucketSizeText.setLayoutData(LayoutDataBuilder.create().setAlignment(SWT.FILL, SWT.FILL).setGrab(true, false).build());
		bucketSizeText.addFocusListener(parentTab.getFocusListener());
		bucketSizeText.addModifyListener(arg0 -> {
			loadFromTab(parentTab);
			refreshState();
		});
		registerControl(bucketSizeText, "2DbucketSize");
		helpText = "You must specify the bucketSize option when creating a geoHaystack index. A bucketSize of 5 creates an "
				+ "index that groups location values that are within 5 units from a specified longitude and latitude. "
				+ "The bucketSize determines the granularity of the index. As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.";
		WidgetUtils.addHelpText(parent, helpText, 400);

		setContent(parent);
		setExpandHorizontal(true);
		setExpandVertical(true);
		// The minimum size is the content's natural size, so the vertical scroll bar appears once
		// the tab is shorter than the form.
		setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public String getTabName() {
		return tabName;
	}

	@Override
	public void setEnabledState(boolean enabled) {
		lowerBoundText.setEnabled(enabled);
		upperBoundText.setEnabled(enabled);
		bitPrecisionText.setEnabled(enabled);
		sphereVersionCombo.setEnabled(enabled);
		bucketSizeText.setEnabled(enabled);
	}

	@Override
	public void writeState(IndexSpec indexModel) {

		// Each input is read only when its widget is not disposed; a disposed one leaves the
		// matching model field untouched.
		if (!WidgetUtils.isDisposed(bucketSizeText)) {
			String val = bucketSizeText.getText();
			Double doubleVal = null;
			// Blank or unparsable text becomes null, so "abc" clears the bucket size instead of
			// keeping the old value; validate is what rejects it.
			if (!StringChecks.isBlank(val)) {
				try {
					doubleVal = Double.parseDouble(val);
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			indexModel.setBucketSize(doubleVal);
		}

		if (!WidgetUtils.isDisposed(sphereVersionCombo)) {
			// The combo index maps straight to the version: "Version 2" at index 2 stores 2, and
			// "(default)" at index 0 stores null.
			Integer intVal = sphereVersionCombo.getSelectionIndex();
			if (intVal == 0) {
				intVal = null;
			}
			indexModel.setSphereIndexVersion(intVal);
		}

		if (!WidgetUtils.isDisposed(bitPrecisionText)) {
			String val = bitPrecisionText.getText();
			Integer intVal = null;
			if (!StringChecks.isBlank(val)) {
				try {
					// Parsed with Integer.parseInt, so "26" is kept but "26.5" becomes null.
					intVal = Integer.parseInt(val);
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			indexModel.setBits(intVal);
		}

		if (!WidgetUtils.isDisposed(upperBoundText)) {
			String val = upperBoundText.getText();
			Double doubleVal = null;
			if (!StringChecks.isBlank(val)) {
				try {
					doubleVal = Double.parseDouble(val);
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			indexModel.setMax(doubleVal);
		}

		if (!WidgetUtils.isDisposed(lowerBoundText)) {
			String val = lowerBoundText.getText();
			Double doubleVal = null;
			if (!StringChecks.isBlank(val)) {
				try {
					doubleVal = Double.parseDouble(val);
				} catch (NumberFormatException e) {
					//do nothing
				}
			}
			indexModel.setMin(doubleVal);
		}
	}

	@Override
	public void loadFromServer() {
		IndexSpec indexModel = indexTab.getIndexModel().copy();

		// Each setText fires that input's modify listener, so loadFromTab and refreshState run
		// once per field as the widgets are filled.
		setTextIfEditable(lowerBoundText, StringChecks.toText(indexModel.getMin()));
		setTextIfEditable(upperBoundText, StringChecks.toText(indexModel.getMax()));
		setTextIfEditable(bitPrecisionText, StringChecks.toText(indexModel.getBits()));
		if (!WidgetUtils.isDisposed(sphereVersionCombo)) {
			// Because the item index equals the version number, a stored 2 selects "Version 2",
			// while a stored 3 on a combo of three items falls back to "(default)".
			Integer intVal = indexModel.getSphereIndexVersion();
			int numItems = sphereVersionCombo.getItemCount();
			// An empty combo is left with no selection.
			if (numItems > 0) {
				// A missing, negative or unlisted stored version falls back to "(default)".
				if (intVal == null || intVal < 0 || intVal >= numItems) {
					sphereVersionCombo.select(0);
				} else {
					sphereVersionCombo.select(intVal);
				}
			}
		}
		setTextIfEditable(bucketSizeText, StringChecks.toText(indexModel.getBucketSize()));
		refreshState();
	}

	@Override
	public boolean validate(boolean isGlobalCommit) {

		// Checks run in the order bucket size, bit precision, upper bound, lower bound, and the
		// first failure returns false; a message box appears only for a global commit.
		if (!WidgetUtils.isDisposed(bucketSizeText)) {
			String text = bucketSizeText.getText();
			// Blank text is valid and means the option is unset; "1e3" passes as a double.
			if (!StringChecks.isBlankOrNull(text)) {
				try {
					Double.parseDouble(text);
				} catch (NumberFormatException e) {
					if (isGlobalCommit) {
						MessageBoxes.showMessage(getShell(), "Invalid Bucket Size", GeoOptionsValidator.bucketSizeError());
					}
					return false;
				}
			}
		}

		if (!WidgetUtils.isDisposed(bitPrecisionText)) {
			String text = bitPrecisionText.getText();
			// Bit precision must parse as an int, so "26.5" or "abc" fails.
			if (!StringChecks.isBlankOrNull(text)) {
				try {
					Integer.parseInt(text);
				} catch (NumberFormatException e) {
					if (isGlobalCommit) {
						MessageBoxes.showMessage(getShell(), "Invalid Bit Precision", GeoOptionsValidator.bitPrecisionError());
					}
					return false;
				}
			}
		}

		if (!WidgetUtils.isDisposed(upperBoundText)) {
			String text = upperBoundText.getText();
			if (!StringChecks.isBlankOrNull(text)) {
				try {
					Double.parseDouble(text);
				} catch (NumberFormatException e) {
					if (isGlobalCommit) {
						MessageBoxes.showMessage(getShell(), "Invalid Upper Bound", GeoOptionsValidator.upperBoundError());
					}
					return false;
				}
			}
		}

		if (!WidgetUtils.isDisposed(lowerBoundText)) {
			String text = lowerBoundText.getText();
			if (!StringChecks.isBlankOrNull(text)) {
				try {
					Double.parseDouble(text);
				} catch (NumberFormatException e) {
					if (isGlobalCommit) {
						MessageBoxes.showMessage(getShell(), "Invalid Lower Bound", GeoOptionsValidator.lowerBoundError());
					}
					return false;
				}
			}
		}

		// Every non-blank input parsed, or its widget was disposed.
		return true;
	}

	/**
	 * Skips disposed widgets and otherwise sets the text unconditionally.
	 */
	private void setTextIfEditable(Text t, String val) {
		if (WidgetUtils.isDisposed(t)) {
			return;
		}
		t.setText(val);
	}

	/**
	 * Drops the "Version 3" entry, when listed, whenever the connection fails the 3.2 check.
	 */
	public void removeVersion3Option() {
		// Removes the last combo item, which is "Version 3" when present because the constructor
		// adds it last; nothing happens if the connection passes the 3.2 check or the entry is
		// absent.
		if (!indexTab.checkConnection(ServerVersion.of(3, 2)) && sphereVersionCombo.indexOf("Version 3") >= 0) {
			sphereVersionCombo.remove(sphereVersionCombo.getItemCount() - 1);
		}
	}

	/// Persistence state API

	static private final String typeName = "IndexGeoOptionsSubTab";

	static public String getSubordinateStateKey() {
		return "indexgeooptionssubtab";
	}

	/**
	 * Fills a fresh state record through the inherited saveState and returns it; captureState
	 * delegates here.
	 */
	public IndexGeoOptionsSubTabState createState() {
		IndexGeoOptionsSubTabState rtn = new IndexGeoOptionsSubTabState();
		saveState(rtn);
		return rtn;
	}

	@Override
	public PersistentState captureState() {
		return createState();
	}
}
