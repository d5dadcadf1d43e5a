package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.FileList;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.ValueItem;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.PathUtils;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ImportSourcePanel extends BasePanel 
	implements ActionListener, ListSelectionListener {

	/** owning ImportWizard */	
	final ImportWizard owner;
	private ActionButton browseButton;
	private ActionButton refreshButton;
	private ActionButton chooseButton;
	private ActionButton removeButton;
	protected LocalizedCheckBox promptCheckBox;
	private boolean promptAnswered;
	private int answer;

public ImportSourcePanel(ImportWizard owner) {
	super(Settings.getInstance().getString(strings[9]),
		Settings.getInstance().getString(strings[32]));

	this.owner = owner;

	GridBagLayout gridbag = new GridBagLayout();
	GridBagConstraints gbc = new GridBagConstraints();
	JPanel entryPanel = new JPanel(gridbag);
	entryPanel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
	int gridy = 0;

	// create the input field
	owner.listView = new ContextTextField(25);
	owner.listView.setEnterFiresAction(true);
	owner.listView.addActionListener(this);
	// place the input field
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = gridy;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.1;
	gbc.weighty = 0.0;
	gridbag.setConstraints(owner.listView, gbc);
	entryPanel.add(owner.listView);

	// create browse, refresh, choose, and remove buttons
	JPanel buttonPanel = new JPanel(new GridLayout(4, 0));
	browseButton = new ActionButton(
		Settings.getInstance().getString(strings[26]));
	browseButton.addActionListener(this);
	buttonPanel.add(browseButton);
	refreshButton = new ActionButton(
		Settings.getInstance().getString(strings[1]));
	refreshButton.addActionListener(this);
	buttonPanel.add(refreshButton);
	chooseButton = new ActionButton(
		Settings.getInstance().getString(strings[3]));
	chooseButton.addActionListener(this);
	buttonPanel.add(chooseButton);
	removeButton = new ActionButton(
		Settings.getInstance().getString(strings[11]));
	removeButton.setEnabled(false);
	removeButton.addActionListener(this);
	buttonPanel.add(removeButton);
	// place the button panel
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.gridx = 1;
	gbc.gridy = gridy;
	gbc.gridwidth = 1;
	gbc.gridheight = 2;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(0, 5, 3, 0);
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gridbag.setConstraints(buttonPanel, gbc);
	entryPanel.add(buttonPanel, gbc);

	gridy++;
	
	owner.listModel = new DefaultListModel();

	owner.handler = new FileList(owner.listModel);
	owner.handler.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	owner.handler.addListSelectionListener(this);
	// create and populate the list of item types
	owner.itemList = new Vector(10);
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[30]), 0));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[42]), 1));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[29]), 2));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[18]), 3));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[34]), 4));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[31]), 5));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[20]), 6));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[12]), 7));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[38]), 8));
	owner.itemList.addElement(new ValueItem(
		Settings.getInstance().getString(strings[44]), 9));
	owner.handler.setLegend(owner.itemList);

	owner.scrollPane = new JScrollPane(owner.handler);

	// place the items
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.gridx = 0;
	gbc.gridy = gridy;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(0, 0, 3, 0);
	gbc.weightx = 0.1;
	gbc.weighty = 0.1;
	gridbag.setConstraints(owner.scrollPane, gbc);
	entryPanel.add(owner.scrollPane);
	// create the prompting checkbox unless the option is set
	if (!Settings.getInstance().getBoolean(strings[41])) {
		gridy++;
		promptCheckBox = new LocalizedCheckBox(strings[22], strings[8]);
		// place the prompting checkbox
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridx = 0;
		gbc.gridy = gridy;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 0, 3, 0);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gridbag.setConstraints(promptCheckBox, gbc);
		entryPanel.add(promptCheckBox);
		}
	// add the panel
	add(entryPanel, strings[21]);
	getSettings().put(
		strings[6], strings[37]);
	promptAnswered = false;
	answer = ChoiceDialog.ACCEPT;
}

@Override
public void refresh() {
	owner.cancelled = false;
	owner.complete = false;
	// execute the scanning task
	(new ImportTask(this)).start();
}

@Override
public String getTitle() {
	return strings[33];
}

@Override
public boolean apply(boolean completing) {
Settings[] ctx = AppContext.getSettingsArray();
	if (completing) {
		owner.saveList(owner.handler, owner.listPath);
		}
	
	// save prompting setting
	if (!Settings.getInstance().getBoolean(strings[41])) {
		getSettings().put(strings[19], new Boolean(promptCheckBox.isSelected()));
if (ctx==null)
		return(true);
		}
	getSettings().put(strings[23], new Boolean(false));
	return true;
}

/**
 * Respond to an action event.
 */
@Override
public void actionPerformed(ActionEvent e) {
Settings[] ctx = AppContext.getSettingsArray();
	Object source = e.getSource();
	if (source == browseButton) {
		// if specified directory doesn't exist
		if (!(new File(owner.listPath)).exists()) {
			// show a localized error dialog
			Dialogs.reportError(
				owner.getDialog(), null,
				Settings.getInstance().getString(strings[5]),
				Settings.getInstance().getString(strings[13]));
if (ctx==null)
			return;
			}
		owner.loadFile(owner.listPath);
if (ctx==null)
		return;
		}
	if (source == refreshButton) {
		owner.loadFile(owner.listPath);
if (ctx==null)
		return;
		}
	if (source == chooseButton) {
		// open a file chooser and get the selected file
		owner.loader = new FileChooser(owner.getDialog(),
			Settings.getInstance().getString(strings[14]),
			Settings.getInstance().getString(strings[10]));
		owner.loader.setDialogKind(2);
		owner.loader.setDialogType(1);
		owner.loader.showDialog();
		// if the dialog was cancelled
		if (owner.loader.getSelectedPath() == null) {
			return;
			}
		owner.loadFile(owner.loader.getSelectedPath());
if (ctx==null)
		return;
		}
	if (source == removeButton) {
		// open a file chooser and get the selected file
		FileChooser chooser = new FileChooser(owner.getDialog(),
			Settings.getInstance().getString(strings[43]),
			Settings.getInstance().getString(strings[28]));
		chooser.setDialogKind(2);
		chooser.setDialogType(2);
		chooser.showDialog();
		// if the dialog was cancelled
		if (chooser.getSelectedPath() == null) {
			return;
			}
		final String savePath = chooser.getSelectedPath();
		// remember the chosen directory
		Settings.getInstance().setString(
			strings[28], chooser.getDirectory().getPath());
if (ctx!=null)
		return;
		owner.saveList(owner.handler, savePath);
if (ctx==null)
		return;
		}
	if (source == owner.listView) {
		// if there is no text to convert
		if (StringUtil.isBlank(owner.listView.getText())) {
			// if there is a progress dialog active
			if (owner.progress != null) {
				// if the warning should be shown
				if (Settings.getInstance().getBoolean(strings[0])) {
					// show a warning
					owner.progress.setStatus(strings[35]);
					}
				}
			// select the input field
			owner.listView.requestFocus();
			owner.listView.selectAll();
			return;
			}
		String name; String displayName = null; ValueItem item;
		resolve: {
		// if we're importing from a database
		if (owner.useDatabase) {
			name = owner.resolveCode(owner.listView.getText());
			if (name != null) {
				displayName = PathUtils.toDisplay(name);
				item = new ValueItem(displayName, 8);
				}
			else {
				name = PathUtils.normalize(
					owner.getDialog(), owner.listView.getText());
				item = new ValueItem(name, 1);
				if (name != null) {
					// update the displayed name
					owner.listView.setText(name);
					String ext = PathUtils.check(name);
					if (ext == null) {
						// if this prompt hasn't been answered yet
						if (!promptAnswered) {
							ChoiceDialog dialog = new ChoiceDialog(
								owner.getDialog(), strings[40],
								Settings.getInstance().formatMessage(
									strings[39], new Object[] { name }),
								ChoiceDialog.CONFIRM_STYLE);
							dialog.setVisible(true);
							answer = dialog.getChoice();
							promptAnswered = dialog.isRememberSelected();
							}
						// if the prompt was cancelled
						if (answer == ChoiceDialog.CANCEL) {
							// abort the operation
							name = null;
							}
						}
					else {
						name = ext;
						}
					}
				// if a name is valid so far
				if (name != null) {
					// clean up the filename
					name = PathUtils.normalize(name);
					// get the canonical name
					displayName = PathUtils.toDisplay(name);
					// if the original isn't canonical
					if (!displayName.equals(name)) {
						// get the alternative filename
						String alt = PathUtils.toAlternateForm(name);
						// if it is different
						if (!alt.equals(name)) {
							item = new ValueItem(displayName +
								strings[36] + alt + "", 7);
if (ctx==null)
							break resolve;
							}
						item = new ValueItem(displayName, 7);
						}
					}
				}
			}
		else {
			// clean up the filename
			name = PathUtils.normalize(owner.listView.getText());
			// update the displayed filename
			owner.listView.setText(name);
			if (PathUtils.check(name) != null) {
				// use the displayed name
				displayName = name;
				item = new ValueItem(displayName, 7);
				}
			else {
				// if this prompt hasn't been answered yet
				if (!promptAnswered) {
					ChoiceDialog dialog = new ChoiceDialog(
						owner.getDialog(), strings[40],
						Settings.getInstance().formatMessage(
							strings[24], new Object[] { name }),
						ChoiceDialog.CONFIRM_STYLE);
					dialog.setVisible(true);
					answer = dialog.getChoice();
					promptAnswered = dialog.isRememberSelected();
					}
				// if the prompt was cancelled
				if (answer == ChoiceDialog.CANCEL) {
					// abort the operation
					name = null;
					}
				else {
					displayName = name;
					}
				item = new ValueItem(displayName, 1);
				}
			}
		}
		if (name == null) {
			// if there is a progress dialog active
			if (owner.progress != null) {
				// if the warning should be shown
				if (Settings.getInstance().getBoolean(strings[7])) {
					// show a warning
					owner.progress.setStatus(strings[4]);
					}
				}
			// select the input field
			owner.listView.requestFocus();
			owner.listView.selectAll();
			return;
			}
		// if the item duplicates another one
		if (!Settings.getInstance().getBoolean(strings[17])
			&& (promptCheckBox == null || !promptCheckBox.isSelected())
			&& owner.listModel.contains(item)) {
			// if there is a progress dialog active
			if (owner.progress != null) {
				// if the warning should be shown
				if (Settings.getInstance().getBoolean(strings[25])) {
					// show a warning
					owner.progress.setStatus(strings[15]);
					}
				}
			// put the displayed name back in the field
			owner.listView.setText(displayName);
			// select the input field
			owner.listView.requestFocus();
			owner.listView.selectAll();
			return;
			}
		// append the item to the end of the list
		owner.listModel.addElement(item);
		// select the last item in the list and keep it visible
		owner.handler.setSelectedIndex(owner.listModel.size() - 1);
		owner.handler.ensureIndexIsVisible(owner.listModel.size() - 1);
		// put the displayed name in the field
		owner.listView.setText(displayName);
		// select the input field
		owner.listView.requestFocus();
		owner.listView.selectAll();
		// if there is a progress dialog active
		if (owner.progress != null) {
			// if the message should be shown
			if (Settings.getInstance().getBoolean(strings[2])) {
				owner.progress.setStatus(strings[16]);
				}
			}
		}
}

/**
 * Respond to a list selection event.
 */
@Override
public void valueChanged(ListSelectionEvent e) {
Settings[] ctx = AppContext.getSettingsArray();
	// if the list is empty
	if (owner.handler.getModel().getSize() == 0) {
		ready = false;
		removeButton.setEnabled(false);
if (ctx!=null) {
		ready = true;
		removeButton.setEnabled(true);
		}
		}
	// if the list isn't empty
	else {
		ready = true;
		removeButton.setEnabled(true);
		}
	// save the number of items in the list
	getSettings().put(
		strings[27], owner.handler.getModel().getSize() + "");
}

public boolean isListEmpty() {
	return owner.handler.getModel().getSize() == 0;
}

@Override
public boolean canClose() {
	// return the completion state of the owning wizard
	return owner.confirmExit();
}

/////////////////////// ENCODED STRING TABLE ////////////////////////

/** table of encoded strings */
private static final String[] strings = buildDict();

private static String[] buildDict() {
	String[] array = new String[45];
	int count = 0;
	String packed = "";
	int packedLength = packed.length();
	int segmentLength = 16;
	int key = 95;
	boolean lastBlock = false;
	int pos = -1;
	while (true) {
		pos++;
		// each segment is preceded by its length, except the first one
		char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0: mask = 70; break;
				case 1: mask = 83; break;
				case 2: mask = 19; break;
				case 3: mask = 56; break;
				case 4: mask = 103; break;
				case 5: mask = 80; break;
				default: mask = 86;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
			index++;
			} while (index < chars.length);
		array[count++] = new String(chars).intern();
		pos += segmentLength;
		if (pos < packedLength) {
			segmentLength = packed.charAt(pos);
			continue;
			}
		if (lastBlock) {
			break;
			}
		// continue with the second packed block
		packed = "";
		packedLength = packed.length();
		segmentLength = 23;
		key = 36;
		lastBlock = true;
		pos = -1;
		}
	return(array);
	}

}
