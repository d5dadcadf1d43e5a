/*
 * Builds a wizard page with two caption and value rows, whose value labels are filled from the
 * page's settings map. The constructor lays out a GridBag panel, marks the page ready and stores
 * one settings entry. setSummary writes the headline and summary under strings[6] and strings[4],
 * and refresh copies those entries into the labels, so setSummary must run before refresh for new
 * text to appear. Readiness comes from the owning ImportWizard, and every caption, key and title
 * is read from the static strings table filled in the class initializer.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import com.cynedor.ui.FontUtil;
import com.cynedor.ui.LocalizedLabel;

/**
 * Wizard page that shows two values taken from the wizard settings.
 */

class DetailsPage extends BasePanel
{
    /**
     * Owning wizard, consulted only by isReady.
     */
    final ImportWizard owner;

    /**
     * Value labels that refresh writes; they are created in the constructor, so refresh depends on
     * construction having finished.
     */
    private LocalizedLabel headline;
    private LocalizedLabel summary;

    public DetailsPage(ImportWizard owner)
    {
        // The strings table is already filled here because the static initializer runs before any
        // constructor; both lookups go through Settings before being passed to BasePanel.
        super(Settings.getInstance().getString(strings[0]),
                Settings.getInstance().getString(strings[8]));
        this.owner = owner;

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gridbag_constraints = new GridBagConstraints();

        JPanel panel = new JPanel(gridbag);
        // Empty border of 25 top, 10 left, 10 bottom and 5 right pixels.
        panel.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));

        int row = 0;

        LocalizedLabel label1 = new LocalizedLabel(strings[7]);
        // One constraints object is reused for all four components, so each block resets every
        // field it needs; setConstraints copies the values, so later changes leave earlier
        // components untouched.
        gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gridbag_constraints.gridx = 0;
        gridbag_constraints.gridy = row;
        gridbag_constraints.gridwidth = 1;
        gridbag_constraints.gridheight = 1;
        gridbag_constraints.fill = GridBagConstraints.NONE;
        // The 20-pixel right inset separates the caption column from the value column.
        gridbag_constraints.insets = new Insets(0, 0, 3, 20);
        gridbag_constraints.weightx = 0;
        gridbag_constraints.weighty = 0;
        gridbag.setConstraints(label1, gridbag_constraints);
        panel.add(label1);

        headline = new LocalizedLabel();
        headline.setFont(FontUtil.adjustFont(headline.getFont()));
        gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gridbag_constraints.gridx = 1;
        gridbag_constraints.gridy = row;
        // REMAINDER makes the value label the last cell of its row, and weightx 1 gives that
        // column all extra width.
        gridbag_constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbag_constraints.gridheight = 1;
        gridbag_constraints.fill = GridBagConstraints.HORIZONTAL;
        gridbag_constraints.insets = new Insets(0, 0, 3, 0);
        gridbag_constraints.weightx = 1;
        gridbag_constraints.weighty = 0;
        gridbag.setConstraints(headline, gridbag_constraints);
        panel.add(headline);
        row++;

        LocalizedLabel label2 = new LocalizedLabel(strings[3]);
        label2.setVerticalAlignment(SwingConstants.TOP);
        gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gridbag_constraints.gridx = 0;
        gridbag_constraints.gridy = row;
        gridbag_constraints.gridwidth = 1;
        gridbag_constraints.gridheight = 1;
        gridbag_constraints.fill = GridBagConstraints.VERTICAL;
        gridbag_constraints.insets = new Insets(0, 0, 3, 20);
        gridbag_constraints.weightx = 0;
        // Only the second row has a non-zero weighty, so all extra vertical space goes to it and
        // the first row keeps its preferred height.
        gridbag_constraints.weighty = 0.1;
        gridbag.setConstraints(label2, gridbag_constraints);
        panel.add(label2);

        summary = new LocalizedLabel();
        summary.setVerticalAlignment(SwingConstants.TOP);
        summary.setFont(FontUtil.adjustFont(summary.getFont()));
        gridbag_constraints.anchor = GridBagConstraints.NORTHWEST;
        gridbag_constraints.gridx = 1;
        gridbag_constraints.gridy = row;
        gridbag_constraints.gridwidth = GridBagConstraints.REMAINDER;
        gridbag_constraints.gridheight = 1;
        // BOTH fill lets the summary grow in both directions, and its TOP alignment keeps the text
        // at the upper edge of the enlarged cell.
        gridbag_constraints.fill = GridBagConstraints.BOTH;
        gridbag_constraints.insets = new Insets(0, 0, 3, 0);
        gridbag_constraints.weightx = 0.1;
        gridbag_constraints.weighty = 0.1;
        gridbag.setConstraints(summary, gridbag_constraints);
        panel.add(summary);

        add(panel, strings[5]);
        // The field is set here, but isReady below answers from the owner, not from this field.
        ready = true;

        // Stores one settings entry when the page is built, before any refresh.
        getSettings().put(strings[9], strings[2]);
    }

    @Override
    public void refresh()
    {
        // Both values are cast to String, so a non-String value under either key throws
        // ClassCastException, and a missing key passes null to setText.
        headline.setText((String)getSettings().get(strings[6]));
        summary.setText((String)getSettings().get(strings[4]));
    }

    /** Shares the two lines the page shows. */
    static void setSummary(DetailsPage page, String headline, String summary)
    {
        // Only the settings map changes here; the labels show the new text on the next refresh.
        page.getSettings().put(strings[6], headline);
        page.getSettings().put(strings[4], summary);
    }

    @Override
    public String getTitle()
    {
        return strings[1];
    }

    @Override
    public boolean isReady()
    {
        // Page readiness follows ImportWizard.isComplete rather than the ready field.
        return owner.isComplete();
    }

    private static final String strings[];

    // Decodes the obfuscated string table: two packed parts, each entry prefixed by its length.
    static
    {
        // Ten slots, one filled per entry across both parts of the loop.
        String decoded[] = new String[10];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = 13;
        int position = -1;
        int key = 102;
        boolean lastPart = false;
        for (;;)
        {
            position++;
            // The pre-increment skips the length character that precedes each entry, so position
            // lands on the entry's first character.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by index modulo 7; for example, index 8
                // uses the case 1 mask.
                switch (index % 7)
                {
                    case 0:
                    {
                        mask = 78;
                        break;
                    }
                    case 1:
                    {
                        mask = 3;
                        break;
                    }
                    case 2:
                    {
                        mask = 83;
                        break;
                    }
                    case 3:
                    {
                        mask = 47;
                        break;
                    }
                    case 4:
                    {
                        mask = 70;
                        break;
                    }
                    case 5:
                    {
                        mask = 3;
                        break;
                    }
                    default:
                    {
                        mask = 6;
                    }
                }
                // Each character is XORed with key ^ mask, so the part key and the position mask
                // both affect it.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // intern() returns the canonical instance, so equal literals elsewhere compare
            // identical.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            // While data remains, the character right after an entry gives the next entry's
            // length.
            if (position < dataLength)
            {
                chunkLength = data.charAt(position);
                continue;
            }
            // Once the second part is used up the loop ends; after the first part, it switches to
            // chunk length 14 and key 54.
            if (lastPart)
                break;
            data = "";
            dataLength = data.length();
            chunkLength = 14;
            position = -1;
            key = 54;
            lastPart = true;
        }
        strings = decoded;
    }
}
