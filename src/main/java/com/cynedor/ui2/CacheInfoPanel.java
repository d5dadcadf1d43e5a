/*
 * Builds an options page that shows two numbers read from the owning dialog and offers a button
 * that opens the application's log directory. The constructor lays out a two-column GridBag grid
 * of captions and value labels, a button spanning both columns and a filler that takes up spare
 * space. refresh fills the value labels from the owner's fields, and apply saves the owner's size
 * to Settings. Every caption, key and constraint string comes from the static strings table, which
 * the static initializer fills before any instance is built.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JPanel;

class CacheInfoPanel extends BasePanel implements ActionListener {

    /**
     * Value labels start empty and get their text only in refresh, so refresh must run before they
     * show anything.
     */
    private LocalizedLabel pageCountLabel;
    private LocalizedLabel byteCountLabel;
    private ActionButton clearButton;

    public CacheInfoPanel(OptionsDialog2 owner) {

        super(Settings.getInstance().getString(strings[0]), Settings.getInstance().getString(strings[3]));
        this.owner = owner;

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(layout);
        int row = 0;

        // initialize the page-count caption
        LocalizedLabel pageCountTitle = new LocalizedLabel(strings[2]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        // The 50-pixel top inset separates the first row from the panel's top edge, while the
        // second row uses only 10.
        c.insets = new Insets(50, 0, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(pageCountTitle, c);
        panel.add(pageCountTitle);

        // initialize the page-count value label
        pageCountLabel = new LocalizedLabel();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        // The 50-pixel left inset opens a gap between the caption column and the value column.
        c.insets = new Insets(50, 50, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(pageCountLabel, c);
        panel.add(pageCountLabel);
        row++;

        // initialize the byte-count caption
        LocalizedLabel byteCountTitle = new LocalizedLabel(strings[4]);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 0, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(byteCountTitle, c);
        panel.add(byteCountTitle);
        byteCountLabel = new LocalizedLabel();

        // initialize the byte-count value label
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 1;
        c.gridy = row;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(10, 50, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(byteCountLabel, c);
        panel.add(byteCountLabel);
        row++;

        // initialize the log button
        clearButton = new ActionButton(Settings.getInstance().getString(strings[9]));
        clearButton.addActionListener(this);
        c.anchor = GridBagConstraints.CENTER;
        c.gridx = 0;
        c.gridy = row;
        // Spanning both columns with a CENTER anchor centres the button under the two-column grid.
        c.gridwidth = 2;
        c.gridheight = 1;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(50, 0, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(clearButton, c);
        panel.add(clearButton);
        row++;

        // initialize the filler
        LocalizedLabel filler = new LocalizedLabel();
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = row;
        // REMAINDER in both directions, with nonzero weights and BOTH fill, lets this empty label
        // absorb the extra space so the rows above stay at the top left.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = .1;
        c.weighty = .1;
        layout.setConstraints(filler, c);
        panel.add(filler);

        // add to the display
        add(strings[5], panel);
        // Puts an empty string in this panel's settings map under the key held in strings[1].
        getSettings().put(strings[1], "");
    }

    @Override
    public void refresh() {

        Settings[] settings = AppContext.getSettingsArray();
        // Placeholder texts are set first, but they remain only when the settings array is null;
        // otherwise the formatted numbers below overwrite them.
        if (owner.retryCount == -1) {
            pageCountLabel.setText(strings[8]);
            byteCountLabel.setText(strings[7]);

            if (settings == null) return;

        }
        // The default-locale NumberFormat adds grouping separators, so a pageSize of 12345 shows
        // as "12,345" in an English locale.
        pageCountLabel.setText(NumberFormat.getInstance().format(owner.pageSize));
        byteCountLabel.setText(NumberFormat.getInstance().format(owner.rowCount));
    }

    @Override
    public String getTitle() {

        return strings[6];
    }

    @Override
    public boolean apply(boolean forward) {

        // Ignores the direction flag and always succeeds, saving the owner's current size under
        // the key held in strings[10].
        Settings.getInstance().setDimension(strings[10], owner.getSize());
        return true;
    }

    public void actionPerformed(ActionEvent e) {

        // The source is matched by identity, and only clearButton registers this listener.
        if (e.getSource() == (Component) clearButton) AppLog.openLogDirectory();
    }

    /**
     * Index positions in this table are fixed, and the constructor and methods refer to entries by
     * those indexes.
     */
    private static final String strings[];
    /**
     * The dialog whose retryCount, pageSize and rowCount fields refresh reads.
     */
    final OptionsDialog2 owner;

    // the strings are stored XOR-encoded in two packed groups, each entry prefixed by its length
    static {
        // The first entry's length is given directly, and each later entry's length is read from
        // the character just before it. With length 13 and pos at -1, the first entry covers
        // characters 0 to 12, pos becomes 13, the next length is read there, and the next entry
        // starts at 14. When a group runs out, the second group starts with its own first length
        // and key, and the loop stops after that group.
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 13;
        int pos = -1;
        int key = 14;
        boolean lastGroup = false;
        while (true) {
            pos++;
            decoded[count++] = decode(packed.substring(pos, pos + chunkLength).toCharArray(), key);
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (lastGroup) break;
            packed = "";
            packedLength = "".length();
            chunkLength = 12;
            pos = -1;
            key = 45;
            lastGroup = true;
        }
        strings = decoded;
    }

    /**
     * Each character is XORed with key ^ mask, where mask cycles every 7 positions. For example,
     * index 8 gives 8 % 7 = 1 and mask 127, so with key 14 the character is XORed with 113. The
     * result is interned.
     */
    private static String decode(char[] chars, int key) {
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 82;
                break;
            case 1:
                mask = 127;
                break;
            case 2:
                mask = 115;
                break;
            case 3:
                mask = 45;
                break;
            case 4:
                mask = 77;
                break;
            case 5:
                mask = 42;
                break;
            default:
                mask = 108;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);
        return new String(chars).intern();
    }
}
