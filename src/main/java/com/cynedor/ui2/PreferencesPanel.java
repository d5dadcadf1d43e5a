/*
 * Builds a settings panel with a name text field and three combo boxes, then moves their values
 * between the shared Settings instance and the panel. The constructor lays the controls out in a
 * grid and preselects each combo from a stored index; refresh reloads the name and hands the panel
 * to a PreferencesLoader; apply validates the name and writes the name plus each combo's index and
 * item back. Orientation changes drive a status label through itemStateChanged. Every key, label
 * and message comes from a string table filled once by decode in the static initializer, so every
 * use depends on that block running first.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JPanel;

/**
 * Lets user modify name of stored configuration and its format, orientation
 * and zoom.
 */
class PreferencesPanel extends BasePanel implements ItemListener {
    /**
     * Table of every key and text used by this class, indexed by position; filled only in the
     * static block, so indices stay fixed for the life of the class.
     */
    private static final String[] strings;
    //
    //~ Instance fields /////////////////////////////////
    ContextTextField nameField;
    /**
     * Each combo below is built from a Settings list and has this panel as its item listener.
     */
    private ValidatedComboBox formatCombo;
    private ValidatedComboBox orientationCombo;
    private ValidatedComboBox zoomCombo;
    /**
     * Sits to the right of the zoom combo in the last grid row; its text is replaced when the
     * orientation selection maps to a non-blank string.
     */
    private LocalizedLabel statusLabel;
    /**
     * Passed to OptionsDialog.getControls in refresh and apply, and used as the parent of the
     * blank-name dialog.
     */
    final OptionsDialog owner;

    static {
        // Room for 30 entries; the two decode calls together fill the table, the second starting
        // at the count the first returned.
        String[] decoded= new String[30];
        int count= 0;
        count= decode(decoded, count, "", 6, 31);
        decode(decoded, count, "", 14, 94);
        strings= decoded;
    }
    //
    //~ Ctor  ////////////////////////////////////////////
    public PreferencesPanel(final OptionsDialog owner) {
        // Both arguments are Settings lookups, so the table must already be decoded when any
        // instance is made.
        super(Settings.getInstance().getString(strings[15]),
              Settings.getInstance().getString(strings[2]));
        this.owner= owner;
        //
        GridBagLayout layout= new GridBagLayout();
        // One constraints object is reused for every component; each block resets all fields so no
        // value leaks from the previous control.
        GridBagConstraints constraints= new GridBagConstraints();
        JPanel panel= new JPanel(layout);
        int row= 0;
        int col= 0;
        // name:
        LocalizedLabel nameLabel= new LocalizedLabel(strings[29]);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.BOTH;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        // The first row has no top inset; later rows use a top inset of 20 to space the rows
        // apart.
        constraints.insets= new Insets(0, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(nameLabel, constraints);
        panel.add(nameLabel);
        col++;
        nameField= new ContextTextField(20);
        constraints.anchor= constraints.WEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.HORIZONTAL;
        // REMAINDER lets the name field span every column to the end of its row, and weightx .1
        // lets it take the extra width.
        constraints.gridwidth= GridBagConstraints.REMAINDER;
        constraints.gridheight= 1;
        constraints.insets= new Insets(0, 10, 0, 10);
        constraints.weightx= .1;
        constraints.weighty= 0;
        layout.setConstraints(nameField, constraints);
        panel.add(nameField);
        row++;
        col= 0;
        // format:
        LocalizedLabel formatLabel= new LocalizedLabel(strings[19]);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.BOTH;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(formatLabel, constraints);
        panel.add(formatLabel);
        col++;
        formatCombo=
                new ValidatedComboBox(Settings.getInstance().getList(strings[13]));
        formatCombo.addItemListener(this);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.NONE;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(formatCombo, constraints);
        panel.add(formatCombo);
        row++;
        col= 0;
        // orientation:
        LocalizedLabel orientationLabel= new LocalizedLabel(strings[25]);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.BOTH;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(orientationLabel, constraints);
        panel.add(orientationLabel);
        col++;
        orientationCombo=
                new ValidatedComboBox(Settings.getInstance().getList(strings[28]));
        orientationCombo.addItemListener(this);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.HORIZONTAL;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(orientationCombo, constraints);
        panel.add(orientationCombo);
        row++;
        col= 0;
        // zoom:
        LocalizedLabel zoomLabel= new LocalizedLabel(strings[26]);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.BOTH;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(zoomLabel, constraints);
        panel.add(zoomLabel);
        col++;
        zoomCombo=
                new ValidatedComboBox(Settings.getInstance().getList(strings[10]));
        zoomCombo.addItemListener(this);
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.HORIZONTAL;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 10, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(zoomCombo, constraints);
        panel.add(zoomCombo);
        // The status label shares the zoom row, one column right, and uses a zero left inset so it
        // sits close to the combo.
        col++;
        statusLabel= new LocalizedLabel();
        constraints.anchor= constraints.NORTHWEST;
        constraints.gridx= col;
        constraints.gridy= row;
        constraints.fill= constraints.BOTH;
        constraints.gridwidth= 1;
        constraints.gridheight= 1;
        constraints.insets= new Insets(20, 0, 0, 10);
        constraints.weightx= 0;
        constraints.weighty= 0;
        layout.setConstraints(statusLabel, constraints);
        panel.add(statusLabel);
        //
        add(panel, strings[24]);
        // Initial status text; selecting the stored orientation below can replace it, because the
        // panel is already registered as item listener.
        statusLabel.setText(strings[17]);
        // Each selection reads the index key that apply writes, defaulting to 0 when nothing is
        // stored.
        formatCombo.setSelectedIndex(Settings.getInstance()
                .getInt(strings[12], 0));
        orientationCombo.setSelectedIndex(Settings.getInstance().getInt(strings[9], 0));
        zoomCombo.setSelectedIndex(Settings.getInstance().getInt(
                strings[20], 0));
        // Set last, after all controls exist and hold their stored selections.
        ready= true;
    }
    //
    //~ Methods  /////////////////////////////////////////
    @Override
    @SuppressWarnings("synthetic-access")
    public void refresh() {
        // Updates the owner's controls before reloading the name and starting the loader.
        OptionsDialog.getControls(owner).update();
        nameField.setText(Settings.getInstance().getString(strings[6]));
        new PreferencesLoader(this).start();
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public boolean apply(boolean changed) {
        // nothing to store unless changed
        if (!changed)
            return true;
        // A blank name blocks apply: the user is told, focus goes to the field, and false is
        // returned with nothing written.
        if (StringUtil.isBlank(nameField.getText())) {
            Dialogs.showInformation(owner,
                            null,
                            Settings.getInstance().getString(strings[18]),
                            Settings.getInstance().getString(strings[3]));
            nameField.requestFocus();
            return false;
        }
        // The name is stored and the owner's controls updated before any combo value is written.
        getSettings().put(strings[4],
                              nameField.getText());
        OptionsDialog.getControls(owner).update();
        // Each combo is saved twice, as its index under the key the constructor reads back and as
        // its selected item under a separate key.
        getSettings().put(strings[12],
                              new Integer(
                                      formatCombo.getSelectedIndex()));
        getSettings().put(strings[7],
                              formatCombo.getSelectedItem());
        getSettings().put(strings[9],
                              new Integer(
                                      orientationCombo
                                              .getSelectedIndex()));
        getSettings().put(strings[14],
                              orientationCombo
                                      .getSelectedItem());
        getSettings().put(strings[20],
                              new Integer(
                                      zoomCombo.getSelectedIndex()));
        getSettings().put(strings[5],
                              zoomCombo.getSelectedItem());
        // Stores a fixed value from the table, not taken from any control.
        getSettings().put(
                                            strings[27],
                                            strings[0]);
        //
        return true;
    }

    @Override
    @SuppressWarnings("synthetic-access")
    public String getTitle() {
        String help;
        // Chooses the returned text by AppContext mode: modes 1 to 3 each map to their own entry,
        // and any other value (for example 0 or 4) falls to the default entry.
        switch (AppContext.getMode()) {
            case 1:
                help= strings[23];
                break;
            case 2:
                help= strings[16];
                break;
            case 3:
                help= strings[11];
                break;
            default:
                help= strings[22];
        }
        return help;
    }
    /**
     * Updates the status label when the orientation selection changes.
     */
    @Override
    public void itemStateChanged(final ItemEvent event) {
        // Only events from the orientation combo change anything; format and zoom events pass
        // through with no effect.
        Component source= (Component) event.getSource();
        String info= null;
        if (source == orientationCombo) {
            // Indices 0, 1 and 2 each map to a table entry; any other index leaves info null, so
            // the blank check keeps the current label text.
            switch (orientationCombo.getSelectedIndex()) {
                case 0:
                    info= strings[1];
                    break;
                case 1:
                    info= strings[21];
                    break;
                case 2:
                    info= strings[8];
                    break;
            }
            if (!StringUtil.isBlank(info))
                statusLabel.setText(info);
        }
    }

    /**
     * Decodes a packed block of strings into out, starting at count.
     * Each chunk after the first is preceded by its length.
     */
    private static int decode(String[] out, int count, String block,
                              int firstLength, int key) {
        // Walks the block chunk by chunk: the first chunk's length is given, and each later length
        // is the char value stored right after the previous chunk.
        int length= block.length();
        int chunk= firstLength;
        int pos= -1;
        for (;;) {
            // pos starts at -1 and is stepped past each length char before a chunk is read.
            pos++;
            char[] ca= block.substring(pos, pos + chunk).toCharArray();
            int cmax= 0;
            do {
                int mask;
                // The mask cycles every 7 chars by position within the chunk; for example position
                // 9 gives 9 % 7 = 2 and picks 65.
                switch (cmax % 7) {
                  case 0:
                     mask = 35;
                     break;
                  case 1:
                     mask = 120;
                     break;
                  case 2:
                     mask = 65;
                     break;
                  case 3:
                     mask = 109;
                     break;
                  case 4:
                     mask = 52;
                     break;
                  case 5:
                     mask = 88;
                     break;
                  default:
                      mask = 57;
                }
                // Each char is XORed with the key combined with the position mask, so one key
                // yields seven different per-char masks.
                ca[cmax]= (char) (ca[cmax] ^ (key ^ mask));
                cmax++;
            } while (cmax < ca.length);
            // Interned so that equal decoded strings share one instance.
            out[count++]= new String(ca).intern();
            // Stops once the position after this chunk reaches the block end, returning the next
            // free index for a following decode call.
            if ((pos += chunk) >= length)
                return count;
            chunk= block.charAt(pos);
        }
    }
} // End PreferencesPanel.
