/*
 * Builds a read-only, bordered two-column form of captions and text boxes. Callers fill it in two
 * separate steps: contact details through setContactDetails and licence data through showLicense.
 * Each call overwrites only its own fields. An optional delete group routes clicks through
 * DeleteButtonListener to a Runnable that setDeleteAction stores in a package-visible field.
 * Changing the status text makes the whole shell pack again so that the dialog fits the new
 * content.
 */
package t3.common.lic.dialog;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.lic.standalone.StandaloneLicense;
import t3.utils.AppEdition;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetFactory;
import t3.utils.swt.WidgetUtils;

/**
 * UI component showing details for a StandaloneLicense.
 */
class LicenseDetailsPanel extends Composite {

	/**
	 * Each Text is made non-editable in the constructor and is written only by showLicense or
	 * setContactDetails.
	 */
	private final Text customerName;
	private final Text companyName;
	private final Text expirationDate;
	private final Text seatCount;
	private final Text editions;
	private final Text licenseStatus;

	/**
	 * The contact fields are set independently of the licence fields, so showLicense leaves them
	 * unchanged.
	 */
	private final Text firstName;
	private final Text lastName;
	private final Text email;
	
	/**
	 * Package-visible so DeleteButtonListener can read it at click time; null means a click has no
	 * effect.
	 */
	Runnable deleteAction;

	/**
	 * Every row is a caption Label in the left column followed by a read-only Text in the right
	 * column that grabs spare width; headings span both columns.
	 */
	public LicenseDetailsPanel(Composite parent) {
		super(parent, SWT.NONE);
		
		setLayout(LayoutBuilder.fillDefaults()
			.numColumns(2)
			.equalWidth(false)
			.margins(10, 10)
			.build());
		setLayoutData(LayoutDataBuilder
			.fillDefaults()
			.align(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.build());
		
		// Draws the border on every paint, using the theme colour "smooth-border" and falling back
		// to the system gray.
		addPaintListener(event -> {
			WidgetUtils.paintBorder(event.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
		});

		
		{
			// Spans both columns so the bold heading sits above the caption/value pairs rather
			// than occupying one cell.
			Label hintCaption = new Label(this, SWT.NONE);
			hintCaption.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.span(2, 1)
				.grab(false, false)
				.build());
			hintCaption.setText("Studio 3T Standalone License");
			hintCaption.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		}
		

		{
			// A nested composite spanning both columns gives this line its own margins without
			// affecting the grid rows below.
			Composite licensedToRow = new Composite(this, SWT.NONE);
			licensedToRow.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.span(2, 1)
				.build());
			licensedToRow.setLayout(LayoutBuilder.fillDefaults()
				.margins(0, 5)
				.build());

			Label licensedToLabel = new Label(licensedToRow, SWT.NONE);
			licensedToLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.grab(false, false)
				.build());
			licensedToLabel.setText("This software is licensed to:");
		}

		{ //Contact Details
			// Label then Text for each field; creation order decides grid placement, so swapping
			// these lines would put captions in the value column.
			Label firstNameLabel = new Label(this, SWT.NONE);
			firstNameLabel.setText("First Name:");
			firstName = WidgetFactory.TEXT.create(this);
			firstName.setEditable(false);
			firstName.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());

			Label lastNameLabel = new Label(this, SWT.NONE);
			lastNameLabel.setText("Last Name:");
			lastName = WidgetFactory.TEXT.create(this);
			lastName.setEditable(false);
			lastName.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());

			Label emailLabel = new Label(this, SWT.NONE);
			emailLabel.setText("Email:");
			email = WidgetFactory.TEXT.create(this);
			email.setEditable(false);
			email.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label customerNameLabel = new Label(this, SWT.NONE);
			customerNameLabel.setText("Customer name:");
			customerName = WidgetFactory.TEXT.create(this);
			customerName.setEditable(false);
			customerName.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label companyNameLabel = new Label(this, SWT.NONE);
			companyNameLabel.setText("Company name:");
			companyName = WidgetFactory.TEXT.create(this);
			companyName.setEditable(false);
			companyName.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label expirationDateLabel = new Label(this, SWT.NONE);
			expirationDateLabel.setText("Expiration date:");
			expirationDate = WidgetFactory.TEXT.create(this);
			expirationDate.setEditable(false);
			expirationDate.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label licensedUsersLabel = new Label(this, SWT.NONE);
			licensedUsersLabel.setText("Licensed users:");
			seatCount = WidgetFactory.TEXT.create(this);
			seatCount.setEditable(false);
			seatCount.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label editionLabel = new Label(this, SWT.NONE);
			editionLabel.setText("Licensed editions:");
			editions = WidgetFactory.TEXT.create(this);
			editions.setEditable(false);
			editions.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
		}

		{
			Label licenseStatusLabel = new Label(this, SWT.NONE);
			licenseStatusLabel.setText("License status:");
			licenseStatus = WidgetFactory.TEXT.create(this);
			licenseStatus.setEditable(false);
			licenseStatus.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(true, false)
				.build());
			// Each status change repacks the shell so the dialog resizes around the new content.
			licenseStatus.addModifyListener(e -> {
				getShell().pack(true);
			});
		}

		// When present, the button and its wrapping explanation share one nested two-column row
		// that spans the panel.
		if (canDelete()) {
			Composite deleteGroup = new Composite(this, SWT.NONE);
			deleteGroup.setLayout(LayoutBuilder.fillDefaults()
				.numColumns(2)
				.equalWidth(false)
				.spacing(15, 15)
				.margins(0, 10)
				.build());
			deleteGroup.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(2, 1)
				.grab(false, true)
				.build());

			Button deleteLicense = new Button(deleteGroup, SWT.NONE);
			deleteLicense.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.CENTER)
				.span(1, 1)
				.grab(false, false)
				.build());
			deleteLicense.setText("Delete this license");
			deleteLicense.addSelectionListener(new DeleteButtonListener(this));
			
			// The width hint of 400 makes the explanation wrap instead of widening the dialog.
			Label deleteExpl = new Label(deleteGroup, SWT.WRAP);
			deleteExpl.setLayoutData(LayoutDataBuilder.fillDefaults()
				.align(SWT.LEFT, SWT.CENTER)
				.hint(400, SWT.DEFAULT)
				.span(1, 1)
				.grab(true, false)
				.build());
			deleteExpl.setText("Use this option to delete the installed license key.");
		}		
	}
	
	private boolean canDelete() {
		return false;
	}

	/**
	 * May be called after construction, because the listener reads the field only when the button
	 * is clicked.
	 */
	public void setDeleteAction(Runnable deleteAction) {
		this.deleteAction = deleteAction;
	}

	/**
	 * SWT Text.setText throws on null, so a missing value is shown as an empty string instead.
	 */
	public void setContactDetails(String firstName, String lastName, String email) {
		this.firstName.setText(ObjectUtils.defaultIfNull(firstName, ""));
		this.lastName.setText(ObjectUtils.defaultIfNull(lastName, ""));
		this.email.setText(ObjectUtils.defaultIfNull(email, ""));
	}

	/**
	 * The license must not be null because it is dereferenced directly. The other licence fields
	 * are cleared first, so a "none" licence leaves no values from a previous call; only the
	 * status then receives text.
	 */
	public void showLicense(StandaloneLicense license) {	
		customerName.setText("");
		companyName.setText("");
		seatCount.setText("");
		expirationDate.setText("");
		editions.setText("");

		if (license.isNone()) {
			licenseStatus.setText("No license details");
			return;
		}
		
		// The status is set before the other fields, so the shell pack triggered by its modify
		// listener runs at this point.
		licenseStatus.setText(license.getStatus().getTitle());
		customerName.setText(license.getCustomerName());
		companyName.setText(license.getCompanyName());

		if (license.isVolumeLicense()) {
			seatCount.setText("Volume License");
		} else {
			// String concatenation turns the int seat count into text, e.g. 5 becomes "5".
			seatCount.setText("" + license.getSeatCount());
		}
		
		// A full-style localized date forced to English, so the output (weekday, month name) does
		// not depend on the machine's locale.
		DateTimeFormatter dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
		// Time-limited licences show a plain "Valid until" line, while other licences use the same
		// date as the end of their update period.
		if (license.isTimeLimited()) {
			expirationDate.setText("Valid until " + dateFormat.format(license.getExpirationDate()));
		} else {
			expirationDate.setText("Valid for all updates until " + dateFormat.format(license.getExpirationDate()));
		}
		
		StringBuilder editionsText = new StringBuilder();
		// Joins display names with ", " by adding the separator before every name except the
		// first, e.g. two editions give "A, B" and an empty list gives "".
		for (AppEdition edition : license.getEditions()) {
			if (editionsText.length() > 0)
				editionsText.append(", ");
			editionsText.append(edition.getFullAppDisplayString());
		}
		editions.setText(editionsText.toString());
	}
}
