/*
 * Lets the user pick fonts for six display categories and saves them in the settings. The
 * constructor loads each category's current font into its own field and builds a grid with a
 * category selector, a reset button and a font chooser. The chooser holds edits only for the
 * selected category. On deselection, itemStateChanged copies its font back to that category's
 * field; on selection, it loads the next field. save does the same copy for the category still
 * selected before writing. Reset replaces all six fields with defaults but writes nothing until
 * save runs.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.AppToolBar;
import com.cynedor.ui.FontChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * FontPrefsPanel is a settings page for choosing the fonts of several
 * application components.
 *
 * A combo box selects the component category and a font chooser previews and
 * edits the font of that category. When the user saves, fonts that differ from
 * the defaults are stored in the settings and the others are cleared.
 */
public class FontPrefsPanel extends SettingsPage implements ActionListener, ItemListener {

    /**
     * One field per category. The selector, the reset switch, save and the item listener all index
     * them 0 to 5 in this order.
     */
    protected Font textFont;
    protected Font headingFont;
    protected Font captionFont;
    protected Font labelFont;
    protected Font menuFont;
    protected Font toolFont;
    // the chooser for font display
    protected FontChooser previewLabel;
    // the component selector
    protected ValidatedComboBox categoryBox;
    // the names of the components
    protected String[] categoryNames;
    // reset fonts button
    protected ActionButton resetButton;
    // strings decoded at class load
    private static final String[] STRINGS;

    static {
	// Holds 31 entries, as indices 0 to 30 are read by the code below.
	String[] decoded = new String[31];
	int count = 0;
	String encoded = "";
	int length = encoded.length();
	int chunkLength = 18;
	// Each char is XORed with seed ^ key, where key cycles through seven values by position, so
	// the same mask recurs every seven chars.
	int seed = 122;
	int pos = -1;
	boolean secondPass = false;
	while (true) {
	    // each chunk is preceded by its length
	    pos++;
	    // The first chunk length is fixed. pos is first moved past the length char, then a chunk
	    // of chunkLength chars is copied.
	    char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
	    int index = 0;
	    do {
		int key;
		switch (index % 7) {
		case 0:
		    key = 122;
		    break;
		case 1:
		    key = 72;
		    break;
		case 2:
		    key = 118;
		    break;
		case 3:
		    key = 78;
		    break;
		case 4:
		    key = 11;
		    break;
		case 5:
		    key = 86;
		    break;
		default:
		    key = 53;
		    break;
		}
		chars[index] = (char) (chars[index] ^ (seed ^ key));
		index++;
	    } while (index < chars.length);
	    decoded[count++] = new String(chars).intern();
	    pos += chunkLength;
	    if (pos < length) {
		// The char right after a chunk gives the next chunk's length. Reading a block stops once
		// pos reaches its end.
		chunkLength = encoded.charAt(pos);
		continue;
	    }
	    // After the first block, the loop restarts on a second block with its own starting length
	    // and seed. Reaching the end of the second block leaves the loop.
	    if (secondPass)
		break;
	    // switch to the second encoded block
	    secondPass = true;
	    encoded = "";
	    length = encoded.length();
	    chunkLength = 16;
	    seed = 86;
	    pos = -1;
	}
	STRINGS = decoded;
    }

    /**
     * Creates a FontPrefsPanel.
     */
    public FontPrefsPanel() {
	// STRINGS is filled by the static block before any constructor runs, so these lookups are
	// ready here.
	super(STRINGS[17], STRINGS[10]);
	// Each field starts from the font its component currently loads, not from its default.
	textFont = BookTablePanel.loadFont();
	headingFont = TreeBrowserPane.getSavedFont();
	captionFont = MediaTreePanel.appFont();
	labelFont = MediaTablePanel.loadFont();
	menuFont = MediaObjectEditor.loadFont();
	toolFont = AppToolBar.loadToolBarFont();
	JPanel panel = new JPanel();
	int row = 0, column = 0;
	GridBagLayout layout = new GridBagLayout();
	GridBagConstraints constraints = new GridBagConstraints();
	panel.setLayout(layout);
	// add the title label
	LocalizedLabel title = new LocalizedLabel(STRINGS[14]);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridy = (row);
	constraints.gridx = (column);
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.VERTICAL;
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.insets = new Insets(10, 10, 5, 10);
	layout.setConstraints(title, constraints);
	panel.add(title);
	// add the category names
	categoryNames = new String[] { settings.getString(STRINGS[23]), settings.getString(STRINGS[19]), settings.getString(STRINGS[2]),
		settings.getString(STRINGS[5]), settings.getString(STRINGS[6]), settings.getString(STRINGS[28]) };
	column++;
	// The listener is added before the setSelectedIndex call at the end, so a selection change
	// made there reaches itemStateChanged.
	categoryBox = new ValidatedComboBox(categoryNames);
	categoryBox.addItemListener(this);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridy = (row);
	constraints.gridx = (column);
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.insets = new Insets(10, 0, 5, 10);
	layout.setConstraints(categoryBox, constraints);
	panel.add(categoryBox);
	column++;
	// add the reset button
	resetButton = new ActionButton(STRINGS[8]);
	// Not default-capable, so the reset button does not take the dialog's default Enter action.
	resetButton.setDefaultCapable(false);
	resetButton.addActionListener(this);
	constraints.anchor = GridBagConstraints.NORTHEAST;
	constraints.gridy = (row);
	constraints.gridx = (column);
	constraints.gridwidth = 1;
	constraints.gridheight = 1;
	constraints.fill = GridBagConstraints.NONE;
	constraints.weightx = 0;
	constraints.weighty = 0;
	constraints.insets = new Insets(10, 0, 5, 10);
	layout.setConstraints(resetButton, constraints);
	panel.add(resetButton);
	row++;
	column = 0;
	previewLabel = new FontChooser(STRINGS[22]);
	// Loaded directly with the text font, since category 0 is the one selected at start.
	previewLabel.selectFont(this.textFont);
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridx = (column);
	constraints.gridy = (row);
	// REMAINDER makes the chooser span every column of the row above it.
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.gridheight = (1);
	constraints.fill = GridBagConstraints.HORIZONTAL;
	constraints.weightx = 0.1;
	constraints.weighty = 0;
	constraints.insets = new Insets(10, 30, 5, 10);
	layout.setConstraints(previewLabel, constraints);
	panel.add(previewLabel);
	row++;
	column = 0;
	// filler that takes the remaining space
	LocalizedLabel filler = new LocalizedLabel();
	constraints.anchor = GridBagConstraints.NORTHWEST;
	constraints.gridy = (row);
	constraints.gridx = (column);
	constraints.gridwidth = GridBagConstraints.REMAINDER;
	constraints.gridheight = 1;
	// The filler alone has vertical weight, so it takes the spare height and keeps the rows above
	// packed at the top.
	constraints.fill = GridBagConstraints.BOTH;
	constraints.weightx = 0.1;
	constraints.weighty = 0.1;
	constraints.insets = new Insets(10, 10, 5, 10);
	layout.setConstraints(filler, constraints);
	panel.add(filler);
	add(panel, STRINGS[11]);
	categoryBox.setSelectedIndex(0);
    }

    /**
     * Return the title for this panel.
     * 
     * @return the panel title
     */
    @Override
    public String getHelpTopic() {
	return STRINGS[26];
    }

    /**
     * Reset fonts to defaults.
     */
    public void resetFonts() {
	// get the defaults
	textFont = BookTablePanel.defaultFont();
	// Only the fields change here. Settings are untouched until save.
	headingFont = TreeBrowserPane.getDefaultFont();
	captionFont = MediaTreePanel.defaultFont();
	labelFont = MediaTablePanel.defaultFont();
	menuFont = MediaObjectEditor.defaultFont();
	toolFont = AppToolBar.createDefaultFont();
	// load the preview
	int index = categoryBox.getSelectedIndex();
	// The selection does not change on reset, so no item event refreshes the chooser. This switch
	// reloads it from the new field of the shown category. With no selection (-1), the chooser
	// keeps its font.
	if (index != -1)
	    switch (index) {
	    case 0:
		previewLabel.selectFont(this.textFont);
		break;
	    case 1:
		previewLabel.selectFont(this.headingFont);
		break;
	    case 2:
		previewLabel.selectFont(this.captionFont);
		break;
	    case 3:
		previewLabel.selectFont(this.labelFont);
		break;
	    case 4:
		previewLabel.selectFont(this.menuFont);
		break;
	    case 5:
		previewLabel.selectFont(this.toolFont);
		break;
	    }
    }

    /**
     * Store the fonts that differ from the defaults and clear the others.
     */
    @Override
    public boolean save() {
	// When validation fails, nothing is copied or stored and false is returned.
	if (!this.validateInput())
	    return false;
	// The chooser's font is copied into the selected category first. Its edits reach a field only
	// on deselection and would otherwise be lost.
	int index = categoryBox.getSelectedIndex();
	if (index != -1)
	    switch (index) {
	    case 0:
		textFont = previewLabel.selectedFont();
		break;
	    case 1:
		headingFont = previewLabel.selectedFont();
		break;
	    case 2:
		captionFont = previewLabel.selectedFont();
		break;
	    case 3:
		labelFont = previewLabel.selectedFont();
		break;
	    case 4:
		menuFont = previewLabel.selectedFont();
		break;
	    case 5:
		toolFont = previewLabel.selectedFont();
		break;
	    }
	// store the new font values
	if (!textFont.equals(BookTablePanel.defaultFont()))
	    settings.setFont(STRINGS[0], textFont);
	else
	    settings.remove(STRINGS[18]);
	// Each category follows the same rule. A font equal to its component's default is removed from
	// the settings, and any other font is stored. For example, if only category 3 was changed, its
	// font is stored and the five unchanged ones are removed.
	if (!headingFont.equals(TreeBrowserPane.getDefaultFont()))
	    settings.setFont(STRINGS[9], headingFont);
	else
	    settings.remove(STRINGS[27]);
	if (!captionFont.equals(MediaTreePanel.defaultFont()))
	    settings.setFont(STRINGS[15], captionFont);
	else
	    settings.remove(STRINGS[13]);
	if (!labelFont.equals(MediaTablePanel.defaultFont()))
	    settings.setFont(STRINGS[3], labelFont);
	else
	    settings.remove(STRINGS[1]);
	if (!menuFont.equals(MediaObjectEditor.defaultFont()))
	    settings.setFont(STRINGS[7], menuFont);
	else
	    settings.remove(STRINGS[20]);
	if (!toolFont.equals(AppToolBar.createDefaultFont()))
	    settings.setFont(STRINGS[4], toolFont);
	else
	    settings.remove(STRINGS[16]);
	// let caller know our panels might have changed
	return true;
    }

    /**
     * ActionListener invoked when reset is clicked.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
	Object source = event.getSource();
	// Only the reset button is handled; events from other sources are ignored.
	if ((Component) source == resetButton) {
	    resetFonts();
	}
    }

    /**
     * Selecting a category shows its font in the preview; deselecting copies
     * the preview font back to that category.
     * 
     * @param event item event
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
	// The combo box fires DESELECTED for the old item before SELECTED for the new one. This way
	// the old category's edits are kept before the chooser is loaded with the new category.
	int state = event.getStateChange();
	String item = (String) event.getItem();
	int index = -1;
	// Maps the item back to its position by name; with duplicate names, the first match wins. An
	// unknown item leaves index at -1, and the event is ignored.
	for (int i = 0; i < categoryNames.length; i++)
	    if (categoryNames[i].equals(item)) {
		index = i;
		break;
	    }
	if (index == -1)
	    return;
	// Sets the chooser's border title and font for the newly selected category.
	if (state == ItemEvent.SELECTED) {
	    switch (index) {
	    case 0:
		previewLabel.setBorderTitle(STRINGS[21]);
		previewLabel.selectFont(this.textFont);
		break;
	    case 1:
		previewLabel.setBorderTitle(STRINGS[29]);
		previewLabel.selectFont(this.headingFont);
		break;
	    case 2:
		previewLabel.setBorderTitle(STRINGS[12]);
		previewLabel.selectFont(this.captionFont);
		break;
	    case 3:
		previewLabel.setBorderTitle(STRINGS[25]);
		previewLabel.selectFont(this.labelFont);
		break;
	    case 4:
		previewLabel.setBorderTitle(STRINGS[24]);
		previewLabel.selectFont(this.menuFont);
		break;
	    case 5:
		previewLabel.setBorderTitle(STRINGS[30]);
		previewLabel.selectFont(this.toolFont);
		break;
	    }
	}
	// Copies the chooser's font into the field of the category being left.
	if (state == ItemEvent.DESELECTED) {
	    switch (index) {
	    case 0:
		textFont = previewLabel.selectedFont();
		break;
	    case 1:
		headingFont = previewLabel.selectedFont();
		break;
	    case 2:
		captionFont = previewLabel.selectedFont();
		break;
	    case 3:
		labelFont = previewLabel.selectedFont();
		break;
	    case 4:
		menuFont = previewLabel.selectedFont();
		break;
	    case 5:
		toolFont = previewLabel.selectedFont();
		break;
	    }
	}
    }
}
