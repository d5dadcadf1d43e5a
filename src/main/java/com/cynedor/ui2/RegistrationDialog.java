/*
 * Shows a modal reminder that the program is unregistered, and lets the user enter a name and a
 * registration code. The constructor counts the days since a stored first-reminder date, builds a
 * message panel and a code-entry panel, and shows the message panel. actionPerformed sends each
 * button command to one step: switching panels, opening a URL, pasting from the clipboard
 * (pasteFromClipboard), saving the registration (saveRegistration), or closing the dialog. Every
 * visible string comes from the static strings table, and the persisted values go through the
 * shared resources object.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * Registration dialog.
 */
public class RegistrationDialog extends BaseDialog implements ActionListener {

	/**
	 * Holds the five message-mode buttons or the three code-entry buttons; the two sets are
	 * swapped in place with removeAll, and the panel itself is never replaced.
	 */
	protected JPanel buttonPanel;
	private JPanel messagePanel;
	protected JProgressBar progressBar;
	protected LocalizedLabel detailLabel;
	protected LocalizedCheckBox dontShowAgainCheck;
	protected ActionButton enterCodeButton;
	protected ActionButton buyButton;
	protected ActionButton webButton;
	protected ActionButton activateButton;
	protected ActionButton exitButton;
	protected ActionButton submitButton;
	protected ActionButton pasteButton;
	protected ActionButton cancelButton;
	private JPanel codePanel;
	protected ContextTextField nameField;
	protected ContextTextField fixedPrefixField;
	protected ContextTextField codePart1;
	protected ContextTextField codePart2;
	protected ContextTextField codePart3;
	protected ContextTextField codePart4;
	protected LocalizedLabel errorLabel;
	/**
	 * Within this class, set to true only by the command that equals strings[25], after the dialog
	 * is disposed.
	 */
	protected boolean confirmed;
	/**
	 * When true, the command that equals strings[54] closes the dialog instead of returning to the
	 * message panel.
	 */
	protected boolean showingCodeEntry;
	/**
	 * Text table filled once by the static initializer; every label, command, resource key and
	 * message in the class is looked up here by index.
	 */
	private static final String[] strings;

	/**
	 * Builds both panels before showing, but only the message panel and its buttons go into the
	 * content pane here; the code panel is added later by setCodeEntryMode or by the command that
	 * equals strings[20].
	 */
	public RegistrationDialog(AppContext context) {
		super(context, strings[16], true);
		Settings[] flags = AppContext.getSettingsArray();
		String[] strs = strings;
		addWindowListener(new DialogCloseListener(this));
		setSizeCentered(600, 500);
		int borderWidth = 10;

		// Date of the first reminder, today by default.
		Date expDate = new Date();
		// No stored first-reminder date means a first run; in that case the current time, or the
		// fixed time parsed from strs[34] when the key strs[43] is set, is written under strs[40],
		// and strs[22] is cleared.
		String dateOfFirstReminder = resources.getString(strs[9], null);
		if (dateOfFirstReminder == null) {
			if (resources.getString(strs[43], null) != null) {
				expDate = new Date(Long.parseLong(strs[34]));
			}
			resources.setString(strs[40], "" + expDate.getTime());
			resources.setString(strs[22], "");
			if (flags != null) {
				expDate = new Date(Long.parseLong(dateOfFirstReminder));
			}
		} else {
			expDate = new Date(Long.parseLong(dateOfFirstReminder));
		}

		// A first-reminder date later than the database's last update is pulled back to that
		// update time, and the stored value is rewritten to match.
		Date referenceDate = AppContext.getDatabase().getLastUpdateDate();
		if (referenceDate != null && expDate.compareTo(referenceDate) > 0) {
			resources.setString(strs[40], "" + referenceDate.getTime());
			dateOfFirstReminder = resources.getString(strs[40], null);
			expDate = new Date(Long.parseLong(dateOfFirstReminder));
		}
		// Whole days since the first reminder, counting today.
		int daysSinceLimit = (int) ((new Date().getTime() - expDate.getTime()) / 86400000L) + 1;
		// The day count fills the heading message; for example, a first reminder 45 days and a few
		// hours ago gives 45 whole days, and adding 1 gives 46.
		Object[] args = { context.getTitle(), new Integer(daysSinceLimit) };
		String headingText = resources.formatMessage(strs[18], args);
		// The one constraints object is reused for every cell because setConstraints stores a
		// copy, so every field has to be reset before each component is placed.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		messagePanel = new JPanel(gbl);
		int row = 0;
		int col = 0;
		LocalizedLabel label = new LocalizedLabel(headingText, SwingConstants.CENTER);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(0, borderWidth, borderWidth, borderWidth);
		gbl.setConstraints(label, gbc);
		messagePanel.add(label, gbc);
		row++;

		col = 0;
		// The bar runs from 1 to 30, and JProgressBar clamps larger values, so any count of 30 or
		// more shows a full bar.
		progressBar = new JProgressBar(1, 30);
		progressBar.setValue(daysSinceLimit);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(0, 100, borderWidth / 2, 100);
		gbl.setConstraints(progressBar, gbc);
		messagePanel.add(progressBar, gbc);
		row++;

		col = 0;
		LocalizedLabel actionLabel = new LocalizedLabel(strs[44]);
		actionLabel.setVerticalAlignment(SwingConstants.TOP);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .1;
		gbc.weighty = .2;
		gbc.insets = new Insets(borderWidth / 2, borderWidth, 0, borderWidth);
		gbl.setConstraints(actionLabel, gbc);
		messagePanel.add(actionLabel, gbc);
		row++;

		col = 0;
		detailLabel = new LocalizedLabel();
		detailLabel.setVerticalAlignment(SwingConstants.TOP);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .1;
		gbc.weighty = .1;
		gbc.insets = new Insets(0, borderWidth, borderWidth, borderWidth);
		gbl.setConstraints(detailLabel, gbc);
		messagePanel.add(detailLabel, gbc);
		row++;

		col = 0;
		// Ticked at start when the stored int under strs[13] is 1; the command that equals
		// strings[60] writes the choice back under the same key.
		dontShowAgainCheck = new LocalizedCheckBox(strs[45], resources.getInt(strs[13], 0) == 1);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, (int) (2 * borderWidth), 0, 0);
		gbl.setConstraints(dontShowAgainCheck, gbc);
		messagePanel.add(dontShowAgainCheck, gbc);
		row++;

		col = 0;
		LocalizedLabel footerLabel = new LocalizedLabel(strs[6]);
		actionLabel.setVerticalAlignment(SwingConstants.TOP);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(0, (int) (4 * borderWidth), (int) (1.5 * borderWidth), borderWidth);
		gbl.setConstraints(footerLabel, gbc);
		messagePanel.add(footerLabel, gbc);

		getContentPane().add(messagePanel, strs[24]);

		// Configure the button panel
		buttonPanel = new JPanel();
		// Each button carries an action command string and reports to this dialog; actionPerformed
		// compares the command with entries of the table to choose what to do.
		enterCodeButton = new ActionButton(resources.getString(strs[37]));
		enterCodeButton.setDefaultCapable(true);
		enterCodeButton.setActionCommand(strs[50]);
		enterCodeButton.addActionListener(this);

		buyButton = new ActionButton(resources.getString(strs[46]));
		buyButton.setActionCommand(strs[47]);
		buyButton.addActionListener(this);

		webButton = new ActionButton(resources.getString(strs[56]));
		webButton.setActionCommand(strs[30]);
		webButton.addActionListener(this);

		activateButton = new ActionButton(resources.getString(strs[49]));
		activateButton.setActionCommand(strs[35]);
		activateButton.addActionListener(this);

		exitButton = new ActionButton(resources.getString(strs[8]));
		exitButton.setActionCommand(strs[36]);
		exitButton.addActionListener(this);

		buttonPanel.add(enterCodeButton);
		buttonPanel.add(buyButton);
		buttonPanel.add(webButton);
		buttonPanel.add(activateButton);
		buttonPanel.add(exitButton);

		getContentPane().add(buttonPanel, strs[4]);
		// The two checks run in order, so the later text wins: at 35 days only the first text is
		// set, and at 46 days the second replaces it and code entry is disabled.
		if (daysSinceLimit > 30) {
			detailLabel.setLocalizedText(strs[29]);
		}

		if (daysSinceLimit > 40) {
			// Past 40 days the code entry button is disabled.
			detailLabel.setLocalizedText(strs[38]);
			enterCodeButton.setEnabled(false);
		}

		// Now configure and layout the code panel:
		codePanel = new JPanel(gbl);
		// The code row uses eleven columns: the label in column 0, the prefix in 1, the four parts
		// in 3, 5, 7 and 9 with dash labels between them, and a spacer in 10.
		row = 0;
		col = 0;
		LocalizedLabel codeHeadingLabel = new LocalizedLabel(strs[23], SwingConstants.CENTER);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, borderWidth, borderWidth, borderWidth);
		gbl.setConstraints(codeHeadingLabel, gbc);
		codePanel.add(codeHeadingLabel, gbc);
		row++;

		col = 0;
		LocalizedLabel nameLabel = new LocalizedLabel(strs[53]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, borderWidth, borderWidth, borderWidth / 2);
		gbl.setConstraints(nameLabel, gbc);
		codePanel.add(nameLabel, gbc);
		col++;

		nameField = new ContextTextField();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		// Spanning 9 columns lines the name field up with columns 1 through 9, from the prefix
		// field to the fourth code part.
		gbc.gridwidth = 9;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, borderWidth / 2, borderWidth, borderWidth);
		gbl.setConstraints(nameField, gbc);
		// Added without constraints, so it relies on the setConstraints call just before; removing
		// that call would leave the field with default placement.
		codePanel.add(nameField);
		row++;

		col = 0;
		LocalizedLabel codeLabel = new LocalizedLabel(strs[41]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, borderWidth, borderWidth, borderWidth / 2);
		gbl.setConstraints(codeLabel, gbc);
		codePanel.add(codeLabel, gbc);
		col++;

		// Disabled and filled from the resource strs[31], which is the same prefix
		// pasteFromClipboard requires and saveRegistration puts at the front of the code.
		fixedPrefixField = new ContextTextField(2, 2);
		fixedPrefixField.setEnabled(false);
		fixedPrefixField.setText(resources.getString(strs[31]));
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, borderWidth, borderWidth, 1);
		gbl.setConstraints(fixedPrefixField, gbc);
		codePanel.add(fixedPrefixField);
		col++;

		LocalizedLabel dashLabel1 = new LocalizedLabel(strs[21]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(dashLabel1, gbc);
		codePanel.add(dashLabel1, gbc);
		col++;

		codePart1 = new ContextTextField(6, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(codePart1, gbc);
		codePanel.add(codePart1);
		col++;

		LocalizedLabel dashLabel2 = new LocalizedLabel(strs[10]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(dashLabel2, gbc);
		codePanel.add(dashLabel2, gbc);
		col++;

		codePart2 = new ContextTextField(6, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(codePart2, gbc);
		codePanel.add(codePart2);
		col++;

		LocalizedLabel dashLabel3 = new LocalizedLabel(strs[10]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(dashLabel3, gbc);
		codePanel.add(dashLabel3, gbc);
		col++;

		codePart3 = new ContextTextField(6, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(codePart3, gbc);
		codePanel.add(codePart3);
		col++;

		LocalizedLabel dashLabel4 = new LocalizedLabel(strs[10]);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, 1);
		gbl.setConstraints(dashLabel4, gbc);
		codePanel.add(dashLabel4, gbc);
		col++;

		codePart4 = new ContextTextField(6, 4);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = .1;
		gbc.weighty = 0;
		gbc.insets = new Insets(borderWidth, 1, borderWidth, borderWidth);
		gbl.setConstraints(codePart4, gbc);
		codePanel.add(codePart4);
		col++;

		// Takes the largest horizontal weight in the row, so extra width goes mostly to the right
		// of the code fields and less into the fields themselves.
		LocalizedLabel spacerLabel = new LocalizedLabel();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .2;
		gbc.weighty = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbl.setConstraints(spacerLabel, gbc);
		codePanel.add(spacerLabel, gbc);
		row++;

		col = 0;
		LocalizedLabel captainsLogLabel = new LocalizedLabel(strs[61]);
		captainsLogLabel.setVerticalAlignment(SwingConstants.TOP);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .2;
		gbc.weighty = .2;
		gbc.insets = new Insets(0, borderWidth, borderWidth, borderWidth);
		gbl.setConstraints(captainsLogLabel, gbc);
		codePanel.add(captainsLogLabel, gbc);
		row++;

		col = 0;
		errorLabel = new LocalizedLabel();
		errorLabel.setVerticalAlignment(SwingConstants.TOP);
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = col;
		gbc.gridy = row;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// Spans the remaining rows and columns so the error text gets the bottom of the panel.
		gbc.gridheight = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = .2;
		gbc.weighty = .1;
		gbc.insets = new Insets(0, borderWidth, borderWidth, borderWidth);
		gbl.setConstraints(errorLabel, gbc);
		codePanel.add(errorLabel, gbc);

		// The submit and cancel labels come straight from the table rather than through resources,
		// unlike the paste button.
		submitButton = new ActionButton(strs[17]);
		submitButton.setDefaultCapable(true);
		submitButton.setActionCommand(strs[7]);
		submitButton.addActionListener(this);

		pasteButton = new ActionButton(resources.getString(strs[28]));
		pasteButton.setActionCommand(strs[19]);
		pasteButton.addActionListener(this);

		cancelButton = new ActionButton(strs[0]);
		cancelButton.setActionCommand(strs[14]);
		cancelButton.addActionListener(this);

		confirmed = false;
		showingCodeEntry = false;

		// Escape key handling
		ActionListener closeAdapter = new DialogButtonListener(this);
		// Escape is handled at the root pane, so it works whichever child has focus.
		this.getRootPane().registerKeyboardAction(closeAdapter, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false),
				JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		// Makes Enter press the enter-code button while the message panel is shown; switching to
		// code entry moves the default to the submit button.
		enterCodeButton.requestFocus();
		this.getRootPane().setDefaultButton(enterCodeButton);
		// When Settings reports no instances, a three-slot array with every slot null is
		// registered, and later getSettingsArray calls can see it.
		if (Settings.getInstances() == null)
			AppContext.setSettingsArray(new Settings[3]);
	}

	/**
	 * Reports whether the dialog was confirmed.
	 * 
	 * @return true if the dialog was confirmed.
	 */
	public boolean isConfirmed() {
		return confirmed;
	}

	/**
	 * Passing true swaps in the code panel at most once, because of the isAncestorOf check;
	 * passing false only records the flag and does not bring back the message panel.
	 */
	public void setCodeEntryMode(final boolean codeEntryMode) {
		showingCodeEntry = codeEntryMode;
		if (showingCodeEntry && !getContentPane().isAncestorOf(codePanel)) {
			buttonPanel.removeAll();
			buttonPanel.add(submitButton);
			buttonPanel.add(pasteButton);
			buttonPanel.add(cancelButton);
			getContentPane().remove(messagePanel);
			// This placement uses the constraint strings[12], while the other panel swaps use
			// strings[24].
			getContentPane().add(codePanel, strings[12]);
			getRootPane().setDefaultButton(submitButton);
			// validate lays out the newly added panel, and the full-size repaint clears what the
			// removed panel left on screen.
			validate();
			repaint(0, 0, getSize().width, getSize().height);
			nameField.requestFocus();
		}
	}

	/**
	 * Fills the name field and the four code fields from clipboard text, and reports problems
	 * through errorLabel rather than by throwing.
	 */
	public void pasteFromClipboard() {
		Settings[] flags = AppContext.getSettingsArray();
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		Transferable contents = cb.getContents(this);
		// Empty contents are logged here and then reach the else branch at the end, which shows
		// the strings[48] message.
		if (contents == null) {
			AppLog.rootLog.debug(strings[57]);
		}
		DataFlavor flavor = DataFlavor.stringFlavor;

		if (contents != null && contents.isDataFlavorSupported(flavor)) {
			String text = null;
			try {
				text = (String) contents.getTransferData(flavor);
				AppLog.rootLog.debug(strings[11] + text);
			} catch (final Exception e) {
				AppLog.rootLog.debug(e, e);
			}
			String name = null;
			String code = null;
			// The name is the rest of the line after the strings[5] marker, cut at the first
			// newline and trimmed; a blank result leaves the name field unchanged.
			int ndx = text.indexOf(strings[5]);
			if (ndx != -1) {
				// if a name attribute was found, extract it
				String tmp = text.substring(ndx + 5);
				ndx = tmp.indexOf("\n");
				if (ndx != -1) {
					tmp = tmp.substring(0, ndx);
				}
				name = tmp.trim();
			}
			if (!StringUtil.isBlank(name)) {
				nameField.setText(name);
			}

			// The first code form is the resource strings[52] followed by strings[15], and the
			// code is the trimmed remainder of that line.
			StringBuilder sb = new StringBuilder();
			sb.append(resources.getString(strings[52]));
			sb.append(strings[15]);
			String codeSnippet = sb.toString();
			ndx = text.indexOf(codeSnippet);
			if (ndx != -1) {
				// if a registration code was found, extract it
				String tmp = text.substring(ndx + codeSnippet.length());
				ndx = tmp.indexOf("\n");
				if (ndx != -1) {
					tmp = tmp.substring(0, ndx);
				}
				code = tmp.trim();
			} else {
				// The fallback form starts at the resource strings[59] and keeps the marker
				// itself, cut at the first newline and then at the first space.
				codeSnippet = resources.getString(strings[59]) + "";
				ndx = text.indexOf(codeSnippet);
				if (ndx != -1) {
					code = text.substring(ndx);
					ndx = code.indexOf("\n");
					if (ndx != -1) {
						code = code.substring(0, ndx);
					}
					ndx = code.indexOf(" ");
					if (ndx != -1) {
						code = code.substring(0, ndx);
					}
				}
			}

			// A missing code and a code without the expected prefix both show the strings[58]
			// message, and the fields keep their previous contents.
			if (StringUtil.isBlank(code)) {
				errorLabel.setLocalizedText(strings[58]);
			} else if (!code.startsWith(resources.getString(strings[31]) + "")) {
				errorLabel.setLocalizedText(strings[58]);
			} else {
				// Drops the first three characters, removing the prefix and its separator, before
				// the remaining text is split into parts.
				code = code.substring(3);
				String codePart;
				ndx = code.indexOf("");
				if (ndx != -1) {
					codePart = code.substring(0, ndx);
					code = code.substring(ndx + 1);
					codePart = codePart.trim();
					if (flags != null)
						code = "";
				} else {
					codePart = code;
					code = "";
				}
				// A part is copied into its field only when it has exactly 4 characters; otherwise
				// that field keeps its earlier text.
				if (!StringUtil.isBlank(codePart) && codePart.length() == 4) {
					codePart1.setText(codePart);
				}

				ndx = code.indexOf("");
				if (ndx != -1) {
					codePart = code.substring(0, ndx);
					code = code.substring(ndx + 1);
					codePart = codePart.trim();
					if (flags != null)
						code = "";

				} else {
					codePart = code;
					code = "";
				}
				if (!StringUtil.isBlank(codePart) && codePart.length() == 4) {
					codePart2.setText(codePart);
				}

				ndx = code.indexOf("");
				if (ndx != -1) {
					codePart = code.substring(0, ndx);
					code = code.substring(ndx + 1);
					codePart = codePart.trim();
					if (flags != null)
						code = "";
				} else {
					codePart = code;
					code = "";
				}
				if (!StringUtil.isBlank(codePart) && codePart.length() == 4) {
					codePart3.setText(codePart);
				}

				// Whatever text is left after the third split fills the fourth field, under the
				// same exactly-4 rule.
				if (!StringUtil.isBlank(code) && code.length() == 4) {
					codePart4.setText(code);
				}
				// A successful parse clears any earlier error message, even when some parts did
				// not match and were skipped.
				errorLabel.setLocalizedText("");

			}
		} else {
			// Reached when the clipboard is empty or offers no string flavour.
			errorLabel.setLocalizedText(strings[48]);
		}
	}

	/**
	 * Attempts to register, returning boolean indicating success.
	 * 
	 * @return true if the registration was accepted, else false
	 */
	public boolean saveRegistration() {
		// Rebuilds the full code as the prefix followed by the four parts, with no separators
		// added between them.
		String code = fixedPrefixField.getText() + "" + codePart1.getText() + "" + codePart2.getText() + ""
				+ codePart3.getText() + "" + codePart4.getText();

		// Validity is checked through resources.isRegistered after this call, not from a return
		// value; on failure nothing is stored under the name and code keys.
		resources.setRegistration(nameField.getText(), code, true);
		if (!resources.isRegistered()) {
			errorLabel.setLocalizedText(strings[42]);
			return false;
		} else {
			resources.setString(strings[32], nameField.getText().trim());
			resources.setString(strings[2], code.trim());
			// Registration info ending in strings[33] additionally stores 1 under strings[39].
			if (resources.getRegistrationInfo().endsWith(strings[33])) {
				resources.setInt(strings[39], 1);
			}
		}
		return true;
	}

	/**
	 * Handles the dialog's button commands.
	 *
	 * @param e the event to respond to.
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Each matched command returns afterwards when getSettingsArray gives null; when it gives
		// an array, control goes on to the later command checks.
		Settings[] flags = AppContext.getSettingsArray();
		String actionCommand = e.getActionCommand();
		if (StringUtil.isBlank(actionCommand)) {
			return;
		}

		// The checkbox state is stored before dispose, so the choice persists even though the
		// dialog closes.
		if (actionCommand.equals(strings[60])) {
			if (dontShowAgainCheck.isSelected()) {
				resources.setInt(strings[13], 1);
				if (flags != null)
					resources.setInt(strings[13], 0);
			} else {
				resources.setInt(strings[13], 0);
			}
			dispose();
			if (flags == null)
				return;
		}

		if (actionCommand.equals(strings[55])) {
			HelpManager.openUrl(strings[51]);
			if (flags == null)
				return;
		}

		// Performs the same panel swap as setCodeEntryMode but leaves showingCodeEntry false, so
		// cancel later returns to the message panel instead of closing.
		if (actionCommand.equals(strings[20])) {
			buttonPanel.removeAll();
			buttonPanel.add(submitButton);
			buttonPanel.add(pasteButton);
			buttonPanel.add(cancelButton);
			getContentPane().remove(messagePanel);
			getContentPane().add(codePanel, strings[24]);
			getRootPane().setDefaultButton(submitButton);
			validate();
			repaint(0, 0, getSize().width, getSize().height);
			nameField.requestFocus();
			if (flags == null)
				return;
		}

		if (actionCommand.equals(strings[3])) {
			HelpManager.openUrl(strings[26]);
			if (flags == null)
				return;
		}

		// Callers read this flag through isConfirmed after the modal dialog returns.
		if (actionCommand.equals(strings[25])) {
			dispose();
			confirmed = true;
			if (flags == null)
				return;
		}

		// A rejected registration keeps the dialog open, with the error already shown by
		// saveRegistration.
		if (actionCommand.equals(strings[27])) {
			if (!saveRegistration()) {
				return;
			} else {
				dispose();
				if (flags == null)
					return;
			}
		}

		if (actionCommand.equals(strings[1])) {
			pasteFromClipboard();
			if (flags == null)
				return;
		}

		// Returning to the message panel restores the original five buttons and the enter-code
		// default, reversing the swap made by the code-entry command.
		if (actionCommand.equals(strings[54])) {
			if (showingCodeEntry) {
				dispose();
				return;
			} else {
				// Return to message panel.
				buttonPanel.removeAll();
				buttonPanel.add(enterCodeButton);
				buttonPanel.add(buyButton);
				buttonPanel.add(webButton);
				buttonPanel.add(activateButton);
				buttonPanel.add(exitButton);
				getContentPane().remove(codePanel);
				getContentPane().add(messagePanel, strings[24]);
				enterCodeButton.requestFocus();
				this.getRootPane().setDefaultButton(enterCodeButton);
				validate();
				repaint(0, 0, getSize().width, getSize().height);
			}
		}
	}

	/**
	 * Gives other classes in the package access to the private code panel of a given dialog.
	 */
	static JPanel getCodePanel(RegistrationDialog dialog) {
		return dialog.codePanel;
	}

	static {
		// Decodes the packed sections into a 62-slot table, one entry per part, and assigns it to
		// strings only after every section is read.
		String[] decoded = new String[62];
		int count = 0;
		// Two packed sections, each decoded with its own XOR key.
		String[] sections = { "", "" };
		char[] firstLengths = { '\r', '\b' };
		int[] keys = { 10, 59 };
		for (int section = 0; section < sections.length; section++) {
			String packed = sections[section];
			int packedLength = packed.length();
			char partLength = firstLengths[section];
			int pos = 0;
			while (true) {
				// The first part of a section has its length taken from firstLengths; each later
				// part's length is read from the character in front of it.
				char[] chars = packed.substring(pos, pos + partLength).toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0:
						mask = 86;
						break;
					case 1:
						mask = 77;
						break;
					case 2:
						mask = 116;
						break;
					case 3:
						mask = 85;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 65;
						break;
					default:
						mask = 23;
						break;
					}
					// Each character is XORed with the section key combined with one of seven
					// masks, chosen by the character's position modulo 7, so the masks repeat
					// every seven characters.
					chars[index] = (char) (chars[index] ^ (keys[section] ^ mask));
				}
				// Interning makes equal decoded entries share one String instance.
				decoded[count++] = new String(chars).intern();
				pos += partLength;
				if (pos >= packedLength) {
					break;
				}
				// Each following part is prefixed with its length.
				partLength = packed.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

}
