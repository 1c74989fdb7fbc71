/*
 * Shows a bordered single-column panel with the trial's expiry date and controls for turning the
 * trial on or off. The caller supplies the trial, the enable and disable callbacks, and whether
 * another licence could take over. If a fallback exists or the trial is already disabled, two
 * radio buttons appear, each wired to a listener that keeps its partner opposite and runs that
 * button's callback. Otherwise a wrapped link text explains why disabling is not possible and
 * points to purchase and licence manager pages.
 */
package t3.common.lic.dialog;

import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Locale;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.common.lic.trial.TrialLicense;
import t3.utils.SupportLinks;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.LayoutBuilder;
import t3.utils.swt.LayoutDataBuilder;
import t3.utils.swt.WidgetUtils;

/**
 * A UI Component that customers use to manage their trial licenses.
 */
class TrialLicensePanel extends Composite {

	/**
	 * The callbacks are not run here; they reach the radio listeners only when the radio branch is
	 * built, and the expiry date is read once at construction.
	 */
	public TrialLicensePanel(
			Composite parent,
			TrialLicense trialLicense,
			Runnable disableTrialAction, Runnable enableTrialAction,
			boolean couldFallbackIfDisabled) {
		super(parent, SWT.NONE);
		
		// No column count is set, so every child stacks in one column in creation order.
		setLayout(LayoutBuilder
			.fillDefaults()
			.equalWidth(false)
			.margins(10, 10)
			.build());

		setLayoutData(LayoutDataBuilder
		    .fillDefaults()
			.align(SWT.FILL, SWT.FILL)
			.grab(true, true)
			.build());
		
		// Draws the border on every paint, using the theme colour "smooth-border" with system gray
		// as fallback.
		addPaintListener(event -> {
			WidgetUtils.paintBorder(event.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
		});
		

		{
    		Label hintCaption = new Label(this, SWT.BEGINNING);
			hintCaption.setText("Studio 3T Trial License");
    		hintCaption.setLayoutData(
    			LayoutDataBuilder
    				.fillDefaults()
    				.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
					.build());
			hintCaption.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			
    		Label hintText = new Label(this, SWT.NONE);
    		hintText.setLayoutData(
    			LayoutDataBuilder
    				.fillDefaults()
    				.align(SWT.LEFT, SWT.CENTER)
					.grab(false, false)
					.build());
    		hintText.setText("Free evaluation of all Basic, Pro and Ultimate features.");

    		{
    			// A two-column row with zero margins and spacing so the caption and the bold date
    			// read as one line.
    			Composite trialPeriodRow = new Composite(this, SWT.NONE);
    			trialPeriodRow.setLayout(LayoutBuilder
    				.fillDefaults()
    				.numColumns(2)
    				.margins(0, 0)
    				.spacing(0, 0)
    				.build());
    			trialPeriodRow.setLayoutData(LayoutDataBuilder
    				.fillDefaults()
    				.grab(true, false)
    				.align(SWT.LEFT, SWT.CENTER)
    				.build());

    			{
        			Label validUntilText = new Label(trialPeriodRow, SWT.NONE);
        			validUntilText.setLayoutData(
        				LayoutDataBuilder
        					.fillDefaults()
        					.align(SWT.LEFT, SWT.CENTER)
    						.grab(false, false)
    						.build());
        			validUntilText.setText("This trial is valid until: ");
        		}

    			{
        			Label validUntilText = new Label(trialPeriodRow, SWT.NONE);
        			validUntilText.setLayoutData(
        				LayoutDataBuilder
        					.fillDefaults()
        					.align(SWT.LEFT, SWT.CENTER)
    						.grab(false, false)
    						.build());
        			// A full-style English date, so the wording does not depend on the system
        			// locale.
        			DateTimeFormatter dateFormat = DateTimeFormatter.ofLocalizedDate(FormatStyle.FULL).withLocale(Locale.ENGLISH);
        			validUntilText.setText(dateFormat.format(trialLicense.getExpirationDate()));
        			validUntilText.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        		}
			}
			// The separator divides the trial summary above from the management controls below.
			WidgetUtils.addSeparator(this);
			
			{
	    		Label disableTrialHeader = new Label(this, SWT.BEGINNING);
	    		disableTrialHeader.setLayoutData(
	    				LayoutDataBuilder
	    					.fillDefaults()
	    				.align(SWT.LEFT, SWT.CENTER)
						.grab(false, false)
						.build());
	    		disableTrialHeader.setText("Manage my Trial License");
				disableTrialHeader.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			}
			
			// Radio buttons are offered when another licence could take over or when the trial is
			// already disabled, so a disabled trial can always be re-enabled from here.
			if (couldFallbackIfDisabled || trialLicense.isDisabled()) {
	    		Label disableTrialExpl = new Label(this, SWT.WRAP);
	    		disableTrialExpl.setLayoutData(
	    				LayoutDataBuilder
	    					.fillDefaults()
	    				.align(SWT.LEFT, SWT.CENTER)
						.grab(true, false)
						.build());
	    		disableTrialExpl.setText(
			    		"You can disable your Trial License to only access the features available to your currently " +
			    		"licensed Studio 3T edition. " + 
			    		"Until its expiration date, it can be re-enabled at any time.");
				
				Button enableTrialButton = new Button(this, SWT.RADIO);
				enableTrialButton.setText("Enable my trial license     ");

				Button disableTrialButton = new Button(this, SWT.RADIO);
				disableTrialButton.setText("Disable my trial license   ");
				
				// Initial selections follow the licence state, so exactly one of the two buttons
				// starts selected.
				enableTrialButton.setSelection(!trialLicense.isDisabled());
				disableTrialButton.setSelection(trialLicense.isDisabled());
				
				// Each listener gets the partner button to keep in the opposite state and its own
				// callback; because both buttons share a parent, SWT also groups them as radios.
				enableTrialButton.addSelectionListener(new EnableTrialListener(this, disableTrialButton, enableTrialButton, enableTrialAction));
				disableTrialButton.addSelectionListener(new DisableTrialListener(this, enableTrialButton, disableTrialButton, disableTrialAction));
	    		
			} else {
				// SWT.WRAP plus grab(true, false) lets the long explanation wrap to the panel
				// width.
				Link cannotDisable = new Link(this, SWT.WRAP);
				cannotDisable.setLayoutData(LayoutDataBuilder
						.fillDefaults()
						.align(SWT.LEFT, SWT.CENTER)
						.grab(true, false)
						.build());
				// Both anchors are generated by SupportLinks.toLink around the given link text.
				cannotDisable.setText(
						"Your Trial cannot be disabled because there are no other fallback licenses. " +
						SupportLinks.PURCHASE.toLink("Purchase a new Studio 3T license") +
						" or " +
						SupportLinks.LICENSE_MANAGER.toLink("add seats through the License Manager") +
						".");
				// Handed to WidgetUtils.enableLinks after the text is set, since the text carries
				// the two anchors.
				WidgetUtils.enableLinks(cannotDisable);				
			}
		}
		
	}

}
