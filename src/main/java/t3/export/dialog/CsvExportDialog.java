/*
 * Builds the export dialog, then hands the user's settings out through getExportOptions. It offers
 * a target choice (clipboard or file path), a table of fields, CSV format controls and two option
 * checkboxes. The package-private fields are shared state written directly by the listener classes
 * of this package. format is a working CSVFormat, null until the first format edit, that checks
 * each change before the plain delimiter, quote and separator fields are updated. The dialog area
 * must be built before getExportOptions is called, since the field table exists only from then on.
 */
package t3.export.dialog;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVFormat.Predefined;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.formatoptions.Delimiter;
import t3.utils.export.formatoptions.RecordSeparator;
import t3.utils.gui.ListSelector;
import t3.utils.gui.icons.IconLoader;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

public class CsvExportDialog extends TrayDialog {
    
    private Button fileButton;
    private Button clipboardButton;
    /**
     * Read by getExportOptions; changed only by selectClipboard and selectFile, so it follows the
     * radio buttons.
     */
    private boolean clipboardSelected = true;
    private Composite filePathArea;
    /**
     * Package-visible so BrowseFileListener can read the start path and write the chosen one back.
     */
    Text filePathText;
    private ToolItem browseButton;
    
    /**
     * Kept equal to filePathText by its modify listener and by BrowseFileListener; empty only
     * until the default path is written while the target section is built.
     */
    String filePath = "";

    /**
     * Raw list handed unchanged to FieldTable when the field section is built.
     */
    private final List fields;
    private FieldTable fieldTable;
    
    /**
     * Label of the first preset entry; the listener classes compare against the same literal
     * "Custom".
     */
    private static final String CUSTOM_PRESET = "Custom";
    
    /**
     * Null means no format edit has happened yet; each listener builds it lazily from the fields
     * below before applying its own change.
     */
    CSVFormat format;
    
    /**
     * Start values match CSVFormat.DEFAULT, which the preset combo also selects at start, so
     * widgets and fields agree before any edit.
     */
    char delimiter = CSVFormat.DEFAULT.getDelimiter();
    /**
     * Listeners use '\0' here to mean no quote character.
     */
    char quoteCharacter = CSVFormat.DEFAULT.getQuoteCharacter();
    String separator = CSVFormat.DEFAULT.getRecordSeparator();
    /**
     * Both options start enabled, and their checkboxes are initialized from these values.
     */
    boolean escapeControl = true;
    boolean nullsAsEmpty = true;    

    public CsvExportDialog(Shell parentShell, List fields) {
        super(parentShell);
        this.fields = fields;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // Zero-margin wrapper that fills and grabs the dialog area; createSections fills it.
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.grid().marginSize(0, 0).build());
        container.setLayoutData(LayoutDataBuilder.data().alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

        createSections(container);
        
        return container;
    }
    
    /**
     * Stacks the four sections vertically with separator rules between them; the call order here
     * is the on-screen order.
     */
    private void createSections(Composite parent) {
        Composite outerContainer = new Composite(parent, SWT.NONE);
        outerContainer.setLayout(LayoutBuilder.grid().margins(15, 15, 10, 6).spacing(-1, 15).build());
        outerContainer.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).build());
        
        createTargetSection(outerContainer);
        createSeparatorRule(outerContainer);
        createFieldSection(outerContainer);
        createSeparatorRule(outerContainer);
        createFormatSection(outerContainer);
        createSeparatorRule(outerContainer);
        createOtherSection(outerContainer);
        // Added to parent rather than outerContainer, so this rule sits below all sections, above
        // the button bar.
        Label extraSeparator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        extraSeparator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    
    /**
     * Creates clipboard and file radio buttons plus a path text and browse tool button that are
     * enabled only in file mode.
     */
    private void createTargetSection(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.compactGrid().columns(2).build());
        container.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).build());
        
        Label label = new Label(container, SWT.NONE);
        label.setText("Export target");
        label.setFont(JFaceResources.getFontRegistry().getBold(
            JFaceResources.DEFAULT_FONT));
        label.setLayoutData(
            LayoutDataBuilder.fillData().span(2, 1).build());
        
        clipboardButton = new Button(container, SWT.RADIO);
        clipboardButton.setText("Clipboard");
        clipboardButton.setLayoutData(
            LayoutDataBuilder.fillData().span(2, 1).build());
        clipboardButton.addSelectionListener(new ClipboardSelectionListener(this));
        
        fileButton = new Button(container, SWT.RADIO);
        fileButton.setText("File");
        fileButton.setLayoutData(
            LayoutDataBuilder.fillData()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
        fileButton.addSelectionListener(new FileSelectionListener(this));
        
        filePathArea = new Composite(container, SWT.NONE);
        filePathArea.setLayout(LayoutBuilder.compactGrid().columns(2).build());
        filePathArea.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).build());

        filePathText = WidgetFactory.textFactory.create(filePathArea);
        filePathText.setLayoutData(
            LayoutDataBuilder.data().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        // Registered before the default text is set, so setting the default also stores it in
        // filePath.
        filePathText.addModifyListener(event -> filePath = filePathText.getText());
        // Default is differences.csv in Documents under the user's home, for example
        // /home/u/Documents/differences.csv when the home is /home/u.
        filePathText.setText(
            Paths.get(System.getProperty("user.home")).toString() + 
                File.separator + 
                "Documents" + 
                File.separator + 
                "differences.csv");

        ToolBar buttonContainer = WidgetFactory.toolBarFactory.create(filePathArea);
        buttonContainer.setLayoutData(
            LayoutDataBuilder.data().alignment(SWT.LEFT, SWT.CENTER).build());
        
        browseButton = new ToolItem(buttonContainer, SWT.PUSH);
        browseButton.setImage(IconLoader.load(IconName.FilePicker));
        browseButton.addSelectionListener(new BrowseFileListener(this));
        
        // Must run last, since it touches browseButton and filePathArea; clipboard is the initial
        // target.
        selectClipboard();
    }
    
    /**
     * Radio states are set explicitly on both buttons, and the browse ToolItem is toggled on its
     * own next to the path area's children.
     */
    final void selectClipboard() {
        clipboardButton.setSelection(true);
        fileButton.setSelection(false);
        WidgetUtils.setChildrenEnabled(filePathArea, false);
        browseButton.setEnabled(false);
        clipboardSelected = true;
    }
    
    /**
     * Mirror of selectClipboard for the file target: enables path editing and browsing and clears
     * clipboardSelected.
     */
    final void selectFile() {
        clipboardButton.setSelection(false);
        fileButton.setSelection(true);
        WidgetUtils.setChildrenEnabled(filePathArea, true);
        browseButton.setEnabled(true);
        clipboardSelected = false;
    }
    
    /**
     * Builds the preset combo and a group of delimiter, quote and record separator controls, and
     * wires each control to a listener that edits format and the shared fields. Any manual edit
     * switches the preset combo to Custom, while choosing a preset pushes its values back into the
     * controls through ApplyPresetListener.
     */
    private void createFormatSection(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.compactGrid().columns(2).build());
        container.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).build());
        
        Label label = new Label(container, SWT.NONE);
        label.setText("CSV format");
        label.setFont(JFaceResources.getFontRegistry().getBold(
            JFaceResources.DEFAULT_FONT));
        label.setLayoutData(
            LayoutDataBuilder.fillData().span(2, 1).build());
        
        Label presetLabel = new Label(container, SWT.NONE);
        presetLabel.setText("Preset:");
        presetLabel.setLayoutData(
            LayoutDataBuilder.data()
                .grab(false, false)
                .alignment(SWT.BEGINNING, SWT.CENTER)
                .build());
        
        Combo presetCombo = WidgetFactory.comboFactory.create(container);
        presetCombo.setLayoutData(
            LayoutDataBuilder.data()
                .grab(true, false)
                .alignment(SWT.BEGINNING, SWT.CENTER)
                .build());
        // Custom takes index 0; the Predefined entries follow under their enum names, which
        // CSVFormat.valueOf accepts later.
        presetCombo.add(CUSTOM_PRESET);
        
        for (Predefined p : Predefined.values()) {
            presetCombo.add(p.toString());
        }
        
        presetCombo.select(presetCombo.indexOf(Predefined.Default.toString()));
        
        // Three columns: the delimiter row holds label, combo and the hidden Other area; the quote
        // row fills its third cell with an empty label so the separator row starts in the first
        // column.
        Group delimiterGroup = new Group(container, SWT.NONE);
        delimiterGroup.setLayout(LayoutBuilder.grid().columns(3).build());
        delimiterGroup.setLayoutData(
            LayoutDataBuilder.data()
                .grab(true, false)
                .alignment(SWT.FILL, SWT.FILL)
                .span(2, 1)
                .build());
        
        Label delimiterLabel = new Label(delimiterGroup, SWT.NONE);
        delimiterLabel.setText("Delimiter:");
        delimiterLabel.setLayoutData(LayoutDataBuilder.data().build());
        
        Combo delimiterCombo = WidgetFactory.comboFactory.create(delimiterGroup);
        delimiterCombo.setLayoutData(LayoutDataBuilder.data().alignment(SWT.FILL, SWT.FILL).build());
        
        for (Delimiter e : Delimiter.values()) {
            delimiterCombo.add(e.getDescription());
        }
        
        // "Other" comes last and stands for any delimiter without a Delimiter entry; its text
        // field stays hidden until chosen.
        delimiterCombo.add("Other");
        delimiterCombo.select(
            delimiterCombo.indexOf(Delimiter.COMMA.getDescription()));
        
        Composite otherComposite = new Composite(delimiterGroup, SWT.NONE);
        otherComposite.setLayout(
            LayoutBuilder.grid().columns(3).marginSize(0, 0).build());
        otherComposite.setLayoutData(LayoutDataBuilder.data().build());
        otherComposite.setVisible(false);
        
        Label otherSeparator = new Label(otherComposite, SWT.SEPARATOR | SWT.VERTICAL);
        otherSeparator.setLayoutData(
            LayoutDataBuilder.data()
                .alignment(SWT.BEGINNING, SWT.FILL)
                .size(SWT.DEFAULT, 20)
                .build());
        
        Label otherLabel = new Label(otherComposite, SWT.NONE);
        otherLabel.setText("Other:");
        
        Text otherText = new Text(otherComposite, SWT.BORDER);
        otherText.setLayoutData(
            LayoutDataBuilder.data().size(30, SWT.DEFAULT).build());
        // Typing in the Other field sets the delimiter from its first character.
        otherText.addKeyListener(new DelimiterKeyListener(this, otherText));

        delimiterCombo.addSelectionListener(
            new DelimiterSelectionListener(this,
                presetCombo, delimiterCombo, otherComposite, otherText));
        
        Label quoteLabel = new Label(delimiterGroup, SWT.NONE);
        quoteLabel.setText("Encapsulate complex values with:");
        quoteLabel.setLayoutData(LayoutDataBuilder.data().build());
        
        Text quoteText = new Text(delimiterGroup, SWT.BORDER);
        quoteText.setLayoutData(LayoutDataBuilder.data().alignment(SWT.FILL, SWT.FILL).build());
        // Matches the start value of the quoteCharacter field.
        quoteText.setText(CSVFormat.DEFAULT.getQuoteCharacter().toString());
        quoteText.addKeyListener(new QuoteKeyListener(this,
                presetCombo, quoteText));
        
        // Empty filler cell that completes the quote row of the three-column grid.
        new Label(delimiterGroup, SWT.NONE);
        
        Label separatorLabel = new Label(delimiterGroup, SWT.NONE);
        separatorLabel.setText("Record separator:");
        separatorLabel.setLayoutData(LayoutDataBuilder.data().build());
        
        // Starts on WINDOWS_LF, matching the "\r\n" separator of CSVFormat.DEFAULT.
        ListSelector<RecordSeparator> separatorSelector =
            new ListSelector<>(
                delimiterGroup,
                Arrays.asList(RecordSeparator.values()),
                RecordSeparator.WINDOWS_LF,
                RecordSeparator::getDescription);
        
        // A separator choice lazily seeds format from the selected preset, switches the preset
        // combo to Custom and stores the new separator in both format and the separator field.
        separatorSelector.setOnSelect((RecordSeparator value) -> {
            if (format == null) {
                format = CSVFormat.valueOf(presetCombo.getItem(presetCombo.getSelectionIndex()));
            }
            presetCombo.select(presetCombo.indexOf(CUSTOM_PRESET));
            format = format.withRecordSeparator(value.getSeparator());
            separator = value.getSeparator();
        });
        
        // Registered last because it needs every control built above, including separatorSelector.
        presetCombo.addSelectionListener(
            new ApplyPresetListener(this, presetCombo, otherText,
                    delimiterCombo, otherComposite, quoteText, separatorSelector));
    }
    
    /**
     * The two checkboxes start from escapeControl and nullsAsEmpty, and their listeners write each
     * toggle straight back.
     */
    private void createOtherSection(Composite parent) {
        Composite outerContainer = new Composite(parent, SWT.NONE);
        outerContainer.setLayout(
            LayoutBuilder.compactGrid().build());
        outerContainer.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, false).build());
        
        Label label = new Label(outerContainer, SWT.NONE);
        label.setText("Other options");
        label.setFont(JFaceResources.getFontRegistry().getBold(
            JFaceResources.DEFAULT_FONT));
        
        Button escapeButton = new Button(outerContainer, SWT.CHECK);
        escapeButton.setText("Escape control characters in strings (with \\)");
        escapeButton.setLayoutData(LayoutDataBuilder.data().build());
        escapeButton.setSelection(escapeControl);
        escapeButton.addSelectionListener(new EscapeOptionListener(this, escapeButton));
        
        Button nullButton = new Button(outerContainer, SWT.CHECK);
        nullButton.setText("Leave null fields empty");
        nullButton.setLayoutData(LayoutDataBuilder.data().build());
        nullButton.setSelection(nullsAsEmpty);
        nullButton.addSelectionListener(new NullFieldsOptionListener(this, nullButton));

    }
    
    private void createFieldSection(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutBuilder.compactGrid().build());
        container.setLayoutData(
            LayoutDataBuilder.fillData().grab(true, true).build());
        
        // Only place fieldTable is assigned; getExportOptions depends on it.
        fieldTable = new FieldTable(container, fields);
    }
    
    protected void createSeparatorRule(Composite parent) {
        Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
        separator.setLayoutData(
            LayoutDataBuilder.data()
                .alignment(SWT.FILL, SWT.CENTER)
                .build());
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        // The OK button exists only after super has built the bar, so it is renamed afterwards;
        // the null check skips renaming when no OK button was made.
        Control bar = super.createButtonBar(parent);
        
        Button okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setText("Export");
        }
        
        return bar;
    }
    
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Export differences");
    }
    
    @Override
    protected Point getInitialSize() {
        // Height stays as computed by the superclass; only the width is replaced by
        // WidgetUtils.toPixels(600).
        Point res = super.getInitialSize();
        res.x = WidgetUtils.toPixels(600);
        return res;
    }
    
    @Override
    protected Point getInitialLocation(Point initialSize) {
        Shell shell = getParentShell();
        Rectangle parentBounds = shell.getBounds();
        // Centers on the parent shell: a parent at x 100 and width 1000 with a dialog width of 600
        // gives (1000 - 600) / 2 + 100 = 300; a dialog larger than the parent lands left of or
        // above the parent origin.
        int x = (parentBounds.width - initialSize.x) / 2 + parentBounds.x;
        int y = (parentBounds.height - initialSize.y) / 2 + parentBounds.y;
        return new Point(x, y);
    }
    
    /**
     * Snapshot of the shared fields at call time; field names come from the field table's enabled
     * entries.
     */
    public ExportOptions getExportOptions() {
        return new ExportOptions(
            clipboardSelected,
            filePath,
            fieldTable.getEnabledNames(),
            delimiter,
            quoteCharacter,
            separator,
            escapeControl,
            nullsAsEmpty);
    }
    
}
