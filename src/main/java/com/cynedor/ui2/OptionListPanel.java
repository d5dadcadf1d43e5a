/*
 * Builds a settings page that shows one list entry for each name returned by the database's column
 * listing, ordered by a per-name sort value read from the page's settings, and on save writes one
 * boolean setting per entry. A static initializer decodes the string table once, and the
 * constructor and methods index into it for the page title, setting key prefixes, log text, the
 * help topic and the layout placement. The constructor lays out a label, the list and two filler
 * labels with a GridBagLayout. save checks the input first, then parses each list entry back into
 * a name and a state.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JPanel;

import com.cynedor.ui.ItemListPanel;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

/**
 * Edit options.
 */
public class OptionListPanel extends SettingsPage {

    /**
     * The list panel whose items carry the composed sort value, name and state strings that save
     * later takes apart.
     */
    private ItemListPanel list;

    /**
     * Set to -1 by the constructor.
     */
    private int selectedIndex;

    /**
     * Filled once by the static initializer with 11 entries; indices 0 to 10 are all read
     * elsewhere in the class.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] values = new String[11];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment's length is given here; each later segment's length is read from the
        // character that follows the previous segment.
        int segmentLength = 5;
        int pos = -1;
        int key = 67;
        boolean secondBlock = false;
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int n = 0;
            do {
                int mask;
                // The mask repeats every 7 characters of a segment and is combined with the
                // block's key, so the same character can decode differently by position.
                switch (n % 7) {
                    case 0:
                        mask = 41;
                        break;
                    case 1:
                        mask = 117;
                        break;
                    case 2:
                        mask = 103;
                        break;
                    case 3:
                        mask = 95;
                        break;
                    case 4:
                        mask = 70;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 55;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
                n++;
            } while (n < chars.length);
            // Each decoded segment fills the next slot of values, so the total segments over both
            // blocks must not exceed 11.
            values[count++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < dataLength) {
                segmentLength = data.charAt(pos);
                continue;
            }
            // After the first block ends, the loop restarts once on a second block with its own
            // key and first segment length, then stops.
            if (secondBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            segmentLength = 22;
            pos = -1;
            key = 20;
            secondBlock = true;
        }
        strings = values;
    }

    public OptionListPanel() {
        // Passes two decoded strings to the SettingsPage constructor.
        super(strings[7], strings[3]);
        JPanel container = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        container.setLayout(layout);
        int currentRow = 0;
        int currentColumn = 0;
        Settings[] settingsList = AppContext.getSettingsArray();
        {
        // Column 0, row 0: a label anchored top-left with a 10-pixel top and right gap.
        LocalizedLabel label = new LocalizedLabel(strings[10]);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = currentColumn;
        constraints.gridy = currentRow;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(10, 0, 0, 10);
        layout.setConstraints(label, constraints);
        container.add(label);
        }
        currentColumn++;
        {
        // build one list entry per name
        Vector items = new Vector();
        String[] keys = AppContext.getDatabase().listColumns(false);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // The sort value is looked up under a prefixed key; a blank one is only logged, not
            // replaced.
            String sortValue = this.settings.getString(strings[8] + key);
            if (StringUtil.isBlank(sortValue)) {
                AppLog.rootLog.debug(strings[9] + key);
            }
            // The state falls back to the default string table entry when no setting is stored.
            String stateValue = this.settings.getString(strings[6] + key, strings[0]);
            // Each key is overwritten in place with sort value, name and state joined, so the sort
            // below orders entries by this composite string.
            keys[i] = sortValue + "" + key +
                    "" + stateValue;
            if (settingsList != null) {
                break;
            }
        }
        Arrays.sort(keys,new KeyPrefixComparator(this));
        for (int i = 0; i < keys.length; i++) {
            items.addElement(keys[i]);
            if (settingsList != null) {
                break;
            }
        }
        // Shows at most 10 rows before scrolling.
        list = new ItemListPanel(null, items,false);
        list.setVisibleRowCount(10);
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = currentColumn;
        constraints.gridy = currentRow;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(10, 0, 0, 10);
        layout.setConstraints(list, constraints);
        container.add(list);
        }
        currentColumn++;
        {
        LocalizedLabel label = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx=currentColumn;
        constraints.gridy = currentRow;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so this filler label takes the
        // rest of row 0 and, with weightx 0.1, absorbs the extra width.
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 0.1D;
        constraints.weighty = 0.0D;
        constraints.insets = new Insets(0, 0, 0, 0);
        layout.setConstraints(label, constraints);
        container.add(label);
        }
        currentRow++;
        currentColumn = 0;
        {
        LocalizedLabel label = new LocalizedLabel();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.gridx = currentColumn;
        constraints.gridy=currentRow;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;
        constraints.weightx = 0.0D;
        // The second filler spans row 1 and takes extra height through weighty, keeping the label
        // and list at the top.
        constraints.weighty = 0.1D;
        constraints.insets = new Insets(10, 0, 0, 10);
        layout.setConstraints(label, constraints);
        container.add(label);
        }
        add(container, strings[4]);
        selectedIndex = -1;
        // default selection
        list.setSelectedIndex(0);
    }

    /**
     * @see com.cynedor.ui.SettingsPage#getHelpTopic()
     */
    @Override
    public String getHelpTopic() {
        // Returns the decoded help topic string for this page.
        return strings[1];
    }

    /**
     * @see com.cynedor.ui.SettingsPage#save()
     */
    @Override
    public boolean save() {
        Settings[] settingsList = AppContext.getSettingsArray();
        // When validation fails, nothing is written and the caller gets false.
        if (!validateInput()) return false;
        Vector items = list.getItems();
        for (int i = 0; i < items.size(); i++) {
            String item = (String) items.elementAt(i);
            int firstIndex = item.indexOf("");
            item.substring(0, firstIndex);
            item = item.substring(firstIndex + 1);
            int secondIndex = item.indexOf("");
            // The part between the separators is the name; the remainder after the second
            // separator is the state.
            String name = item.substring(0, secondIndex);
            String stateValue = item.substring(secondIndex + 1);
            // Stores true only when the state equals the decoded string at index 2, under a key
            // built from a different prefix than the ones read in the constructor.
            this.settings.setBoolean(strings[5] + name,
                    stateValue.equals(strings[2]));
            if (settingsList != null) {
                break;
            }
        }
        return true;
    }
}
