/*
 * Builds a modal print options dialog as a vertical stack of titled panels, covering printer,
 * orientation, font, colour mode, margins, scale and header/footer, and seeds each control from
 * the stored settings. The OK and extra buttons parse the four margin fields, write every
 * control's state back to the settings, set the confirmed result and dispose the dialog. The
 * printer combo and setup button keep the supplied PrinterJob's print service and the combo's
 * selection in step. Toggling the custom-scale box relabels the OK button and enables or disables
 * the extra button. Every label and settings key comes from the STRINGS table, which is filled in
 * the static initializer when the class loads, so it is ready before any constructor runs. Callers
 * read isConfirmed and getSelectedFont once the dialog has closed.
 */
package com.cynedor.print;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FontChooser;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RadioButton;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PrintOptionsDialog extends ButtonDialog implements
		ActionListener, ChangeListener {

	/**
	 * Job shared with the caller; the printer combo and setup button change its print service
	 * directly, so those changes persist even if the dialog is cancelled.
	 */
	protected PrinterJob printJob;

	private JPanel mainPanel;

	private TitledPanel printerPanel;

	private ValidatedComboBox printerCombo;

	private ActionButton printSetupButton;

	private TitledPanel orientationPanel;

	private RadioButton portraitRadio;

	private RadioButton landscapeRadio;

	private FontChooser fontPicker;

	private TitledPanel colorModePanel;

	private RadioButton colorRadio;

	private RadioButton grayscaleRadio;

	private TitledPanel marginsPanel;

	private ContextTextField topMarginField;

	private ContextTextField leftMarginField;

	private ContextTextField bottomMarginField;

	private ContextTextField rightMarginField;

	private TitledPanel scalePanel;

	private LocalizedCheckBox fitToPageBox;

	private LocalizedCheckBox customScaleBox;

	private LocalizedCheckBox printBackgroundBox;

	private JSlider scaleSlider;

	private TitledPanel headerFooterPanel;

	private LocalizedCheckBox headerBox;

	private LocalizedCheckBox footerBox;

	private LocalizedCheckBox pageNumbersBox;

	/**
	 * Alias of the inherited OK button, so the event handlers can compare event sources against
	 * it.
	 */
	private ActionButton okButton2;;

	private ActionButton extraButton;

	/**
	 * Holds the parsed top margin; it and the other three margin values are written only after all
	 * four fields have parsed successfully.
	 */
	private double topMarginValue;

	private double leftMarginValue;

	private double bottomMarginValue;

	private double rightMarginValue;

	/**
	 * Set when the OK or extra button closes the dialog; isConfirmed reads it.
	 */
	private boolean confirmed;

	/**
	 * Modal dialog whose controls are laid out row by row, with y advancing once per panel so that
	 * each panel takes its own GridBagLayout row.
	 */
	public PrintOptionsDialog(MainWindow owner, PrinterJob printJob,
			String title) {
		super(owner, title, true);
		centerOnScreen(500, 460);
		this.printJob = printJob;
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		mainPanel = new JPanel(layout);
		int y = 0;

		// Read once here; when set, it changes the initial button state chosen below.
		boolean flag = BasePrintJob.isFlagSet();

		printerPanel = new TitledPanel(STRINGS[18]);
		printerPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Lists every print service the platform reports, then preselects the job's current
		// service so the combo starts in step with the job.
		printerCombo = new ValidatedComboBox(PrinterJob.lookupPrintServices());
		printerCombo.setRenderer(new PrintServiceRenderer(this));
		printerCombo.setSelectedItem(printJob.getPrintService());
		printerCombo.addActionListener(this);
		printerPanel.add(printerCombo);
		printSetupButton = new ActionButton(STRINGS[31]);
		printSetupButton.addActionListener(this);
		printerPanel.add(printSetupButton);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(printerPanel, c);
		mainPanel.add(printerPanel);
		y++;

		orientationPanel = new TitledPanel(STRINGS[0]);
		orientationPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		// Both radios are seeded from the same stored boolean with opposite values, so exactly one
		// starts selected, and the ButtonGroup keeps them exclusive afterwards.
		portraitRadio = new RadioButton(STRINGS[22], resources
				.getBoolean(STRINGS[7]));
		landscapeRadio = new RadioButton(STRINGS[8],

				!resources.getBoolean(STRINGS[7]));
		ButtonGroup g = new ButtonGroup();
		g.add(this.portraitRadio);
		g.add(this.landscapeRadio);
		orientationPanel.add(this.portraitRadio);
		orientationPanel.add(this.landscapeRadio);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(this.orientationPanel, c);
		mainPanel.add(this.orientationPanel);
		y++;

		fontPicker = new FontChooser(STRINGS[43]);
		fontPicker.selectFont(resources.getFont(STRINGS[26]));
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(fontPicker, c);
		mainPanel.add(fontPicker);
		y++;

		colorModePanel = new TitledPanel(STRINGS[9]);
		colorModePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		colorRadio = new RadioButton(STRINGS[19], resources
				.getBoolean(STRINGS[10]));
		grayscaleRadio = new RadioButton(STRINGS[32], !resources
				.getBoolean(STRINGS[10]));
		ButtonGroup g1 = new ButtonGroup();
		g1.add(this.colorRadio);
		g1.add(this.grayscaleRadio);
		colorModePanel.add(this.colorRadio);
		colorModePanel.add(this.grayscaleRadio);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(colorModePanel, c);
		mainPanel.add(colorModePanel);
		y++;

		marginsPanel = new TitledPanel(STRINGS[20]);
		// Two rows of four cells hold the four label and field pairs: top and left on the first
		// row, bottom and right on the second.
		marginsPanel.setLayout(new GridLayout(2, 4));
		topMarginField = new ContextTextField(5);
		topMarginField.setText(resources
				.getString(STRINGS[45])
				+ "");
		marginsPanel.add(new LocalizedLabel(STRINGS[34], SwingConstants.CENTER));
		marginsPanel.add(topMarginField);
		leftMarginField = new ContextTextField(5);
		leftMarginField.setText(resources
				.getString(STRINGS[3])
				+ "");
		marginsPanel.add(new LocalizedLabel(STRINGS[14], SwingConstants.CENTER));
		marginsPanel.add(leftMarginField);
		bottomMarginField = new ContextTextField(5);
		bottomMarginField.setText(resources
				.getString(STRINGS[2])
				+ "");
		marginsPanel.add(new LocalizedLabel(STRINGS[1], SwingConstants.CENTER));
		marginsPanel.add(bottomMarginField);
		rightMarginField = new ContextTextField(5);
		rightMarginField.setText(resources
				.getString(STRINGS[40])
				+ "");
		marginsPanel.add(new LocalizedLabel(STRINGS[13], SwingConstants.CENTER));
		marginsPanel.add(rightMarginField);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// This row alone gets vertical weight, so any extra height in the dialog goes to the
		// margins panel.
		c.weighty = 0.1D;
		c.weightx = 0D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(marginsPanel, c);
		mainPanel.add(marginsPanel);
		y++;

		scalePanel = new TitledPanel(STRINGS[27]);
		scalePanel.setLayout(new GridLayout(2, 1,0,0));
		JPanel subPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		fitToPageBox = new LocalizedCheckBox(STRINGS[30],
				STRINGS[24]);
		subPanel1.add(fitToPageBox);
		customScaleBox = new LocalizedCheckBox(STRINGS[6],
				STRINGS[11]);
		customScaleBox.addChangeListener(this);
		subPanel1.add(customScaleBox);
		printBackgroundBox = new LocalizedCheckBox(STRINGS[53],
				STRINGS[49]);
		subPanel1.add(printBackgroundBox);

		JPanel subPanel2 = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
		subPanel2.add(new LocalizedLabel(STRINGS[48]));
		// Integer scale from 1 to 6 with a stored initial value; JSlider throws
		// IllegalArgumentException if that value lies outside the range.
		scaleSlider = new JSlider(SwingConstants.HORIZONTAL, 1, 6, resources
				.getInt(STRINGS[17]));
		scaleSlider.setMajorTickSpacing(1);
		scaleSlider.setPaintTicks(false);
		scaleSlider.setPaintLabels(true);
		// With major ticks one unit apart, snapping keeps the value on whole steps, and the
		// painted labels show 1 to 6.
		scaleSlider.setSnapToTicks(true);
		subPanel2.add(scaleSlider);
		scalePanel.add(subPanel1);
		scalePanel.add(subPanel2);

		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(scalePanel, c);
		mainPanel.add(scalePanel);
		y++;

		headerFooterPanel = new TitledPanel(STRINGS[58]);
		headerFooterPanel
				.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
		headerBox = new LocalizedCheckBox(STRINGS[44],
				STRINGS[5]);
		headerFooterPanel.add(headerBox);
		footerBox = new LocalizedCheckBox(STRINGS[41],
				STRINGS[4]);
		headerFooterPanel.add(footerBox);
		pageNumbersBox = new LocalizedCheckBox(STRINGS[37],
				STRINGS[55]);
		headerFooterPanel.add(pageNumbersBox);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridy = y;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0D;
		c.weightx = 0.1D;
		c.insets = new Insets(5, 10, 0, 10);
		layout.setConstraints(headerFooterPanel, c);
		mainPanel.add(this.headerFooterPanel);
		y++;

		// finalize layout
		this.getContentPane().add(this.mainPanel, STRINGS[46]);
		// The inherited OK button is relabelled and given this dialog as a listener, and an extra
		// button is added beside it.
		okButton2 = okButton;
		okButton2.addActionListener(this);
		okButton2.setTextKey(STRINGS[25]);
		extraButton = addButton(STRINGS[60]);
		extraButton.addActionListener(this);
		// The initial OK label and extra-button state mirror the custom-scale box, matching what
		// stateChanged applies later.
		if (customScaleBox.isSelected()) {
			okButton2
					.setTextKey(STRINGS[23]);
			extraButton.setEnabled(true);

			if (flag) {
				Settings.setInstances(new Settings[2]);
				okButton2.setTextKey(STRINGS[25]);
				extraButton.setEnabled(false);
			}

		} else {
			okButton2
					.setTextKey(STRINGS[25]);
			extraButton.setEnabled(false);
		}
		helpButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}

	/**
	 * Packing just before showing sizes the window to the panels' preferred sizes each time it is
	 * made visible.
	 */
	public void setVisible(boolean visible) {
		if (visible)
			pack();
		super.setVisible(visible);
	}

	public Font getSelectedFont() {
		return fontPicker.selectedFont();
	}

	/**
	 * Determine if the user confirmed or cancelled the dialog
	 * 
	 * @return true if confirmed, false if cancelled.
	 */
	public boolean isConfirmed() {
		// Returns the confirmed field only when the stored boolean under STRINGS[11] is true; that
		// is the key actionPerformed writes from the custom-scale box. Otherwise the result is
		// false.
		return resources
				.getBoolean(STRINGS[11])
				? confirmed
				: false;
	}

	/**
	 * Reverts the dialog's controls to the saved settings and closes the dialog.
	 */
	public void revertSettings() {
		// Resets each control from the stored settings and then disposes the dialog, so nothing
		// entered since it opened is kept.
		this.hidden = false;
		fontPicker.selectFont(resources.getFont(STRINGS[35]));
		portraitRadio.setSelected(resources.getBoolean(STRINGS[56]));
		landscapeRadio.setSelected(!resources.getBoolean(STRINGS[7]));
		colorRadio.setSelected(resources.getBoolean(STRINGS[16]));
		grayscaleRadio.setSelected(!resources.getBoolean(STRINGS[10]));
		topMarginField.setText(resources.getString(STRINGS[38]) + "");
		leftMarginField.setText(resources.getString(STRINGS[54]) + "");
		bottomMarginField.setText(resources.getString(STRINGS[59]) + "");
		rightMarginField.setText(resources.getString(STRINGS[21]) + "");
		fitToPageBox.setSelected(resources.getBoolean(STRINGS[42]));
		customScaleBox.setSelected(resources.getBoolean(STRINGS[29]));
		printBackgroundBox.setSelected(resources.getBoolean(STRINGS[15]));

		scaleSlider.setValue(resources.getInt(STRINGS[50]));
		headerBox.setSelected(resources.getBoolean(STRINGS[47]));
		footerBox.setSelected(resources.getBoolean(STRINGS[57]));
		pageNumbersBox.setSelected(resources.getBoolean(STRINGS[28]));
		this.dispose();
	}

	/**
	 * Routes each button or combo event by comparing its source. When the flag is unset, each
	 * matched branch returns; when it is set, control can continue into the checks that follow.
	 */
	public void actionPerformed(ActionEvent e) {

		boolean flag = BasePrintJob.isFlagSet();

		Component source = (Component) e.getSource();
		if (source == okButton2 || source == extraButton) {
			try {
				// new Double throws NumberFormatException for text such as "abc" and
				// NullPointerException for null; "2.5" parses to 2.5. The catch reports the error
				// and returns with the dialog still open.
				topMarginValue = new Double(topMarginField.getText());
				leftMarginValue = new Double(leftMarginField.getText());
				bottomMarginValue = new Double(bottomMarginField.getText());
				rightMarginValue = new Double(rightMarginField.getText());
			} catch (Exception ex) {
				Dialogs.reportError(null, null, resources
						.getString(STRINGS[52]),
						resources.getString(STRINGS[36]));
				return;
			}
			// Settings are written only after all four margins have parsed, so a single bad field
			// saves nothing.
			hidden = true;
			resources.setFont(STRINGS[26],
					getSelectedFont());
			resources.setString(STRINGS[45], topMarginField
					.getText());
			resources.setString(STRINGS[3], leftMarginField
					.getText());
			resources.setString(STRINGS[2], bottomMarginField
					.getText());
			resources.setString(STRINGS[40], rightMarginField
					.getText());
			resources.setBoolean(STRINGS[24], fitToPageBox
					.isSelected());
			resources.setBoolean(STRINGS[11], customScaleBox
					.isSelected());
			resources.setBoolean(STRINGS[49],
					printBackgroundBox.isSelected());
			resources.setInt(STRINGS[17], scaleSlider.getValue());
			resources.setBoolean(STRINGS[5], headerBox.isSelected());
			resources.setBoolean(STRINGS[4], footerBox.isSelected());
			resources.setBoolean(STRINGS[55],
					pageNumbersBox.isSelected());
			resources.setBoolean(STRINGS[7], portraitRadio.isSelected());
			resources.setBoolean(STRINGS[10], colorRadio.isSelected());
			// Only the OK button with the flag unset counts as confirmed; the extra button always
			// leaves confirmed false.
			if (source == okButton2 && !flag)
				confirmed = true;
			else
				confirmed = false;
			dispose();
			if (!flag)
				return;

		}
		if (source == printerCombo) {
			// Selecting the job's current service again is a no-op, which also absorbs the event
			// fired when the setup branch resynchronises the combo.
			if (printJob.getPrintService().equals(
					printerCombo.getSelectedItem())) {
				return;
			}
			com.cynedor.util.AppLog.rootLog.debug(STRINGS[12]
					+ (PrintService) printerCombo.getSelectedItem());
			try {
				// PrinterJob.setPrintService throws PrinterException for a service that does not
				// support the job; the stack trace is printed and the job keeps its previous
				// service.
				printJob.setPrintService((PrintService) printerCombo
						.getSelectedItem());
				return;
			} catch (PrinterException ex) {
				ex.printStackTrace();
				if (!flag)
					return;

			}
		}
		if(source == printSetupButton) {
			// The platform print dialog may switch the job's printer, so the combo is then reset
			// to the job's service; this fires a combo event that the equality check above
			// ignores.
			printJob.printDialog();
			printerCombo.setSelectedItem(printJob.getPrintService());
			if (!flag)
				return;

		}
		if (source == helpButton) {
			this.revertSettings();
			if (!flag)
				return;

		}
		if (source == cancelButton) {
			HelpManager.launchViewTopic(this, STRINGS[39]);
		}
	}

	/**
	 * JCheckBox fires ChangeEvents for rollover and press as well as selection, so the label and
	 * enabled state are reapplied from isSelected on each event.
	 */
	public void stateChanged(ChangeEvent e) {

		boolean flag = BasePrintJob.isFlagSet();

		Component source = (Component) e.getSource();
		if (source == customScaleBox) {
			if (customScaleBox.isSelected()) {
				okButton2.setTextKey(STRINGS[51]);
				extraButton.setEnabled(true);
				if (!flag)
					return;

			}
			// Reached when the box is cleared, and also after the selected branch when the flag is
			// set, in which case this later label and disabled state win.
			okButton2
					.setTextKey(STRINGS[33]);	
			extraButton.setEnabled(false);
		}
	}

	private static final String[] STRINGS;
	// Decodes the encoded string table: each chunk is prefixed by its length
	// and XOR-ed with a per-part key and a repeating 7-value mask.
	static {
		String[] strings = new String[61];
		int count = 0;
		String encoded = ""
				;
		int length = encoded
				.length();
		// Length of the first chunk; each later chunk's length is read from the character just
		// before it.
		char chunkLength = '\020';
		// Starts at -1 because the loop increments pos before reading, which steps over each
		// length character.
		int pos = -1;
		int key = 102;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = encoded
					.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 110;
					break;
				case 3:
					mask = 32;
					break;
				case 4:
					mask = 58;
					break;
				case 5:
					mask = 62;
					break;
				default:
					mask = 61;
					break;
				}
				// Each character is XOR-ed with the part key combined with the cycling mask, so
				// the same mask cycle gives different output in the two parts.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			// interning makes equal decoded texts share one instance.
			strings[count++] = new String(chars).intern();
			// After the chunk, pos points at the next length character; if it lies past the end,
			// the current part is exhausted.
			pos += chunkLength;
			if (pos < length) {
				chunkLength = encoded
						.charAt(pos);
				continue;
			}
			// After the second part has been consumed, the table is complete and the loop stops.
			if (secondPart)
				break;
			// Switches to the second encoded part with its own first-chunk length and key, then
			// restarts the position.
			encoded = ""
					;
			length = ""
					.length();
			chunkLength = '\017';
			pos = -1;
			key = 115;
			secondPart = true;
		}
		STRINGS = strings;
	}
}
