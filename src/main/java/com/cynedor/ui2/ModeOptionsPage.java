/*
 * Builds an options page with a mode combo box and, beneath it, a panel of three check boxes that
 * is filled only while the combo's index is 0 or 1. The constructor lays out the grid, then
 * selects the stored index and fills the check panel to match. itemStateChanged keeps that panel
 * in step as the selection changes. apply writes the choices to the page settings only on OK,
 * refusing indices 3 and 5 when Settings reports the program is not registered. Every label,
 * settings key and stored value comes from the static string table by index.
 */
package com.cynedor.ui2;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

class ModeOptionsPage extends BasePanel implements ItemListener {
    protected ValidatedComboBox modeChooser;
    /**
     * Holds the three check boxes in a three-row grid while the selected index is 0 or 1, and is
     * empty otherwise.
     */
    protected JPanel checkPanel;
    /**
     * The check boxes are created once and kept even while removed from checkPanel, so apply can
     * always read their state.
     */
    protected LocalizedCheckBox firstCheck;
    protected LocalizedCheckBox secondCheck;
    protected LocalizedCheckBox thirdCheck;
    final OptionsDialog owner;
    /**
     * Built once when the class loads, before any constructor runs.
     */
    private static final String[] strings = decode();

    //the string table is kept as two masked blocks of length-prefixed entries.
    private static String[] decode() {
        // Both blocks share one table of 26 entries; the second unpack starts writing at the count
        // returned by the first.
        String[] table = new String[26];
        int count = unpack("", '\t', 122, table, 0);
        unpack("", '\r', 6, table, count);
        return table;
    }

    /**
     * Each entry takes length chars from pos and XORs every char with key ^ mask(n), where n is
     * the position inside that entry; with key 122 the first char is XORed with 122 ^ 42 = 80. The
     * char after an entry gives the next entry's length. The returned count is the next free slot.
     */
    private static int unpack(String block, int length, int key, String[] table, int count) {
        int pos = 0;
        while (true) {
            char[] chars = block.substring(pos, pos + length).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                chars[n] = (char) (chars[n] ^ (key ^ mask(n)));
            }
            table[count++] = new String(chars).intern();
            pos += length;
            if (pos >= block.length()) {
                return count;
            }
            length = block.charAt(pos++);
        }
    }

    /**
     * The mask repeats every seven positions, so positions 0 and 7 of an entry use the same value.
     */
    private static int mask(int n) {
        switch (n % 7) {
            case 0:
                return 42;
            case 1:
                return 45;
            case 2:
                return 113;
            case 3:
                return 73;
            case 4:
                return 13;
            case 5:
                return 68;
            default:
                return 97;
        }
    }

    public ModeOptionsPage(OptionsDialog dialog) {
        super(Settings.getInstance().getString(strings[24]), Settings.getInstance().getString(strings[22]));
        this.owner=dialog;
        GridBagLayout mainlayout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel grid = new JPanel(mainlayout);
        int row = 0, col = 0;

        //add combo label on left side of panel.
        LocalizedLabel comboLabel = new LocalizedLabel(strings[6]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(20, 10, 0, 10);
        c.weightx = 0;
        c.weighty = 0;
        mainlayout.setConstraints(comboLabel, c);
        grid.add(comboLabel);

        //add combo on right of label.
        col++;
        modeChooser = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[10]));
        modeChooser.addItemListener(this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(20, 10, 0, 10);
        c.weightx = 0;
        c.weighty = 0;
        mainlayout.setConstraints(modeChooser, c);
        grid.add(modeChooser);

        //add spacer so comboboxes are pushed to be closer to labels.
        col++;
        LocalizedLabel spacer = new LocalizedLabel();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = GridBagConstraints.REMAINDER; //end screen here.
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = .1;
        c.weighty = 0;
        c.insets = new Insets(0, 0, 0, 0); //stretch last column to fill space.
        mainlayout.setConstraints(spacer, c);
        grid.add(spacer);

        //add new row
        row++;
        // Column 1 is the combo's column, so the check panel sits directly under the combo rather
        // than under the label.
        col = 1; //make columns line up with comboboxes above.

        //add switches display panel under combo at right.
        checkPanel = new JPanel(new GridLayout(3, 1));
        firstCheck = new LocalizedCheckBox(strings[4], strings[19]);
        secondCheck = new LocalizedCheckBox(strings[16], strings[8]);
        thirdCheck = new LocalizedCheckBox(strings[17], strings[13]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.insets = new Insets(5, 10, 0, 0);
        c.weightx = 0;
        c.weighty = 0;
        mainlayout.setConstraints(checkPanel, c);
        grid.add(checkPanel);

        //add vertical spacer fill till bottom of dialog.
        LocalizedLabel vertspacer = new LocalizedLabel();
        row++;
        col = 0;  //start on left screen.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = col;
        c.gridy = row;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.weightx = 0;
        // This is the only cell with vertical weight, so any extra height goes below the controls
        // and keeps them at the top.
        c.weighty = .1;
        c.insets = new Insets(0, 0, 0, 0); //stretch last column to fill space.
        mainlayout.setConstraints(vertspacer, c);
        grid.add(vertspacer);

        this.add(grid,strings[5]) ;
        modified=false;
        ready=true;

        // The stored index is read with no default; the check boxes are added only for 0 or 1, the
        // same rule itemStateChanged applies.
        int ndx=Settings.getInstance().getInt(strings[7]);
        modeChooser.setSelectedIndex(ndx);
        if(ndx==0||ndx==1) {
            checkPanel.add(firstCheck);
            checkPanel.add(secondCheck);
            checkPanel.add(thirdCheck);
        }
    }
    @Override
    public void refresh() {
        // Refresh is delegated to the owning dialog's shared controls.
        OptionsDialog.getControls(owner).update();
    }

    @Override
    public String getTitle() {
        // Modes 1, 2 and 3 each have their own title entry; any other mode falls back to entry 0.
        switch(AppContext.getMode()) {
            case 1:
                return strings[21];
            case 2:
                return strings[11];
            case 3:
                return strings[12];
            default:
                return strings[0];
        }
    }

    @Override
    public boolean apply(boolean onOK) {
        // Cancel stores nothing and still reports success.
        if(!onOK) return true;

        //modes 3 and 5 are refused while the feature is not enabled.
        if(!Settings.getInstance().isRegistered()&&(modeChooser.getSelectedIndex()==3||modeChooser.getSelectedIndex()==5)) {
            // Returning false after the message leaves the settings untouched, since nothing has
            // been put yet.
            Settings guistrings=Settings.getInstance();
            Dialogs.showInformation(this, null, guistrings.getString(strings[15]), Settings.getInstance().getString(strings[2]));
            return false;
        }

        int ndx=modeChooser.getSelectedIndex();
        getSettings().put(strings[20],new Integer(ndx));
        // The check box states are stored even when the panel is hidden for the chosen mode.
        getSettings().put(strings[9],new Boolean(firstCheck.isSelected()));
        getSettings().put(strings[23],new Boolean(secondCheck.isSelected()));
        getSettings().put(strings[14],new Boolean(thirdCheck.isSelected()));
        // Indices 3, 4 and 6 reload the layout page's path; 0, 1, 2 and 5 refresh the display page
        // instead, each branch storing its own key and value.
        if(ndx==3
           ||ndx==4||ndx==6) {
            owner.layoutPage.loadPath();
            getSettings().put(strings[3],strings[25]);
        }
        else {
            owner.displayPage.refreshPath();
            getSettings().put(strings[18],strings[1]);
        }
        return true;
    }
    @Override
    public void itemStateChanged(ItemEvent evt) {
         Component combo=(Component)evt.getSource();
         if(combo==modeChooser) {
             switch(modeChooser.getSelectedIndex()) {
                case 0:
                case 1:
                    // The ancestor check stops the boxes being added a second time when switching
                    // between 0 and 1.
                    if(!checkPanel.isAncestorOf(firstCheck)) {
                        checkPanel.add(firstCheck);
                        checkPanel.add(secondCheck);
                        checkPanel.add(thirdCheck);
                    }
                    break;
                default:
                    if(checkPanel.isAncestorOf(firstCheck)) {
                        // removeAll only detaches the boxes, so their selected state survives and
                        // returns when index 0 or 1 is chosen again.
                        checkPanel.removeAll();
                    }

             }
             // generalPage may still be null while the dialog is being built, so it is validated
             // only once it exists.
             if(owner.generalPage!=null) owner.generalPage.validate();
         }
    }
}
