/*
 * Builds a wizard page that sums up the chosen record range in four caption and value rows on a
 * GridBagLayout, with a filler cell below that takes up the spare space. setRange stores the mode
 * and source in the page's settings, and refresh reads them back. refresh then copies a page
 * number or count from the owning dialog into the settings, picks a heading for the mode and fills
 * the value labels. It also shows the view page's description. All captions and settings keys are
 * indexes into a string table that the static initializer fills before any instance exists.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.util.Pair;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

class PagesPanel extends BasePanel {

    /**
     * Heading row value; refresh replaces its text with a localized key chosen by the mode.
     */
    private LocalizedLabel titleField;

    /**
     * Shows whatever string is stored under strings[7] when refresh runs.
     */
    private LocalizedLabel authorField;

    /**
     * Shows the key of the Pair that setRange stored.
     */
    private LocalizedLabel sourceField;

    /**
     * Shows the text returned by the owner's summary view page, aligned to the top of its cell.
     */
    private LocalizedLabel notesField;

    /**
     * Source of the start, end and current page numbers, the selection list and the summary that
     * refresh reads.
     */
    final TabbedDialog owner;

    public PagesPanel(TabbedDialog window) {
        // The static initializer has already filled strings by now, so these lookups index a
        // complete table.
        super(Settings.getInstance().getString(strings[1]), Settings.getInstance().getString(strings[12]));
        owner = window;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        JPanel inset = new JPanel(gridbag);
        // Empty border of 25 top, 10 left, 10 bottom and 5 right pixels around the grid.
        inset.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        int line = 0;
        LocalizedLabel titleLabel = new LocalizedLabel(strings[13]);
        // 18 is GridBagConstraints.NORTHWEST and fill 0 is NONE. The right inset of 20 keeps the
        // caption column apart from the values, and every caption row repeats this pattern.
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = line;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(titleLabel, constraints);
        inset.add(titleLabel);
        titleField = new LocalizedLabel();
        titleField.setFont(FontUtil.adjustFont(titleField.getFont()));
        constraints.anchor = 18;
        constraints.gridx = 1;
        constraints.gridy = line;
        // gridwidth 0 is REMAINDER, so the value ends its row. Fill 2 is HORIZONTAL, and weightx
        // 0.1 against the captions' 0.0 gives all extra width to the value column.
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = 2;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(titleField, constraints);
        inset.add(titleField);
        // Each caption and value pair takes one grid row, so line counts 0 to 3 before the filler
        // row.
        line++;
        LocalizedLabel authorLabel = new LocalizedLabel(strings[9]);
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = line;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(authorLabel, constraints);
        inset.add(authorLabel);
        authorField = new LocalizedLabel();
        authorField.setFont(FontUtil.adjustFont(authorField.getFont()));
        constraints.anchor = 18;
        constraints.gridx = 1;
        constraints.gridy = line;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = 2;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(authorField, constraints);
        inset.add(authorField);
        line++;
        LocalizedLabel sourceLabel = new LocalizedLabel(strings[2]);
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = line;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(sourceLabel, constraints);
        inset.add(sourceLabel);
        sourceField = new LocalizedLabel();
        sourceField.setFont(FontUtil.adjustFont(sourceField.getFont()));
        constraints.anchor = 18;
        constraints.gridx = 1;
        constraints.gridy = line;
        constraints.gridwidth = 0;
        constraints.gridheight = 1;
        constraints.fill = 2;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(sourceField, constraints);
        inset.add(sourceField);
        line++;
        LocalizedLabel notesLabel = new LocalizedLabel(strings[14]);
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = line;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 0, 3, 20);
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(notesLabel, constraints);
        inset.add(notesLabel);
        notesField = new LocalizedLabel();
        notesField.setFont(FontUtil.adjustFont(notesField.getFont()));
        // 1 is SwingConstants.TOP, so notes that wrap or run long start at the top of the cell
        // rather than the middle.
        notesField.setVerticalAlignment(1);
        constraints.anchor = 18;
        constraints.gridx = 1;
        constraints.gridy = line;
        constraints.gridwidth = 0;
        // gridheight 0 is REMAINDER.
        constraints.gridheight = 0;
        constraints.fill = 2;
        constraints.insets = new Insets(0, 0, 3, 0);
        constraints.weightx = 0.10000000000000001D;
        constraints.weighty = 0.0D;
        gridbag.setConstraints(notesField, constraints);
        inset.add(notesField);
        line++;
        // Fill 1 is BOTH, and weights of 1.0 in both directions let this empty label soak up the
        // leftover space. The rows therefore stay packed in the top-left corner.
        LocalizedLabel fillerLabel = new LocalizedLabel();
        constraints.anchor = 18;
        constraints.gridx = 0;
        constraints.gridy = line;
        constraints.gridwidth = 0;
        constraints.gridheight = 0;
        constraints.fill = 1;
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        gridbag.setConstraints(fillerLabel, constraints);
        inset.add(fillerLabel);
        add(inset, strings[10]);
        // Set only after every component has been added.
        ready = true;
        getSettings().put(strings[8], strings[0]);
    }

    @Override
    public void refresh() {
        // setRange must run before refresh. Without a stored mode, the Integer cast unboxes null
        // and throws NullPointerException.
        int loadMode = ((Integer) getSettings().get(strings[4])).intValue();
        switch (loadMode) {
        case 1: // '\001'
            // Mode 1 writes under strings[11], while modes 2 to 4 write under strings[7]. A mode
            // outside 1 to 4 writes nothing and leaves the heading as it was.
            getSettings().put(strings[11], "" + owner.startPage);
            titleField.setLocalizedText(strings[17]);
            break;

        case 2: // '\002'
            // The number becomes its decimal string, so an endPage of 42 is stored as "42".
            getSettings().put(strings[7], "" + owner.endPage);
            titleField.setLocalizedText(strings[3]);
            break;

        case 3: // '\003'
            getSettings().put(strings[7], "" + owner.pageNumber);
            titleField.setLocalizedText(strings[15]);
            break;

        case 4: // '\004'
            // Mode 4 counts the entries currently in the selection list's model.
            getSettings().put(strings[7], "" + owner.pageList.getModel().getSize());
            titleField.setLocalizedText(strings[5]);
            break;
        }
        // Shows the value most recently stored under strings[7], by this call or an earlier one.
        authorField.setText((String) getSettings().get(strings[7]));
        // Throws ClassCastException if the stored source is not a Pair, and NullPointerException
        // if none was stored.
        sourceField.setText((String) ((Pair) getSettings().get(strings[6])).getKey());
        notesField.setText(owner.summary.describe());
    }

    /** Shares the range chosen on the view page: its mode (1 to 4) and its source. */
    void setRange(int mode, Pair source) {
        // The mode is boxed because refresh unboxes it with a cast to Integer.
        getSettings().put(strings[4], new Integer(mode));
        getSettings().put(strings[6], source);
    }

    @Override
    public boolean isReady() {
        // Readiness follows the owner's record count, not the ready flag set in the constructor.
        return owner.isLoaded();
    }

    @Override
    public String getTitle() {
        return strings[16];
    }

    private static final String strings[];
    static {
        int i = 0;
        String as[] = new String[18];
        // Two encoded blocks; each chunk is followed by the length of the next one
        for (int pass = 0; pass < 2; pass++) {
            String s = pass == 0 ? "" : "";
            int j = s.length();
            char c = pass == 0 ? '\003' : '\b';
            int key = pass == 0 ? 30 : 84;
            int k = -1;
            do {
                k++;
                char chars[] = s.substring(k, k + c).toCharArray();
                int n = 0;
                do {
                    int mask;
                    // The mask cycles by position within the chunk, so position 7 reuses position
                    // 0's mask of 69.
                    switch (n % 7) {
                    case 0:
                        mask = 69;
                        break;
                    case 1:
                        mask = 45;
                        break;
                    case 2:
                        mask = 42;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    case 4:
                        mask = 82;
                        break;
                    case 5:
                        mask = 112;
                        break;
                    default:
                        mask = 1;
                        break;
                    }
                    // On pass 0 at position 0, the combined value is 30 ^ 69 = 91, which is XORed
                    // into that character.
                    chars[n] = (char) (chars[n] ^ (key ^ mask));
                    n++;
                } while (n < chars.length);
                // i is not reset between passes, so the second pass continues filling the array
                // after the first pass's entries.
                as[i++] = new String(chars).intern();
                k += c;
                // k now points at the character after the chunk, which holds the next chunk's
                // length. The loop stops once k reaches the end of the text.
                if (k < j)
                    c = s.charAt(k);
            } while (k < j);
        }
        strings = as;
    }
}
