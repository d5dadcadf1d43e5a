/*
 * StatsPanel is a wizard page that shows import statistics held on its owning ImportWizard and
 * saves a few settings when the page is left. The constructor lays out caption/value label pairs
 * in a two-column GridBagLayout. refresh() copies the owner's counters, size, rate and path into
 * the value labels, so each value stays blank until refresh runs. apply() flushes the owner's
 * write queue and then writes the root folder path, two boolean options and the window size into
 * the global Settings. Every key and caption comes from the static string table, which is built
 * once when the class initializes, before any constructor runs.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ActionButton;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

class StatsPanel extends BasePanel implements ActionListener {

    /**
     * The value labels are created empty in the constructor and are written only by refresh(); the
     * constructor builds no other references to them.
     */
    private LocalizedLabel pageCountValue;
    private LocalizedLabel chapterCountValue;
    private LocalizedLabel imageCountValue;
    private LocalizedLabel noteCountValue;
    private LocalizedLabel sizeValue;
    private LocalizedLabel rateValue;
    private LocalizedLabel pathValue;
    /**
     * The panel registers itself as this button's listener, and actionPerformed tells the button
     * apart by reference identity.
     */
    private ActionButton browseButton;
    // data
    final ImportWizard owner;

    /**
     * constructor
     * 
     * @param owner the owning wizard
     */
    public StatsPanel(final ImportWizard owner) {
        // Both superclass arguments are looked up through Settings using table entries 3 and 2, so
        // they are resolved once, at construction time.
        super(Settings.getInstance().getString(strings[3]), Settings.getInstance().getString(
                strings[2]));

        // set owner
        this.owner = owner;

        // set layout
        final GridBagLayout gridBag = new GridBagLayout();
        // One constraints object is shared by every cell. GridBagLayout.setConstraints stores a
        // copy, so reuse is allowed, but each block must reset every field because values left
        // over from the previous cell would otherwise carry into the next one.
        final GridBagConstraints c = new GridBagConstraints();

        // create the container panel
        final JPanel pnlContent = new JPanel(gridBag);
        // The empty border insets the grid by 25 top, 10 left, 10 bottom and 5 right pixels.
        pnlContent.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        // Each block places its pair on the current row and then increments it. That puts pages on
        // row 0, chapters on 1, images on 2, notes on 3, size on 4, rate on 5, path on 6 and the
        // filler on 8.
        int row = 0;

        // show pageCount
        {
            // Caption labels get a table entry directly, while the button text further down is
            // first looked up through Settings.
            LocalizedLabel lbl = new LocalizedLabel(strings[1]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            // The 20-pixel right inset separates the caption column from the value column, and the
            // 3-pixel bottom inset spaces the rows apart.
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            pageCountValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            // Value cells keep the 3-pixel row gap but have no right inset, because nothing sits
            // to their right.
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(pageCountValue, c);
            pnlContent.add(pageCountValue);
            row++;
        }
        // show chapters
        {
            final LocalizedLabel lbl = new LocalizedLabel(strings[11]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            chapterCountValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(chapterCountValue, c);
            pnlContent.add(chapterCountValue);
            row++;
        }
        // show images
        {
            final LocalizedLabel lbl = new LocalizedLabel(strings[15]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            imageCountValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(imageCountValue, c);
            pnlContent.add(imageCountValue);
            row++;
        }
        // show notes
        {
            final LocalizedLabel lbl = new LocalizedLabel(strings[13]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            noteCountValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(noteCountValue, c);
            pnlContent.add(noteCountValue);
            row++;
        }
        // show size
        {
            LocalizedLabel lbl = new LocalizedLabel(strings[0]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            sizeValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(sizeValue, c);
            pnlContent.add(sizeValue);
            row++;
        }

        // show rate
        {
            final LocalizedLabel lbl = new LocalizedLabel(strings[12]);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            rateValue = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(rateValue, c);
            pnlContent.add(rateValue);
            row++;
        }

        // show path
        {
            final LocalizedLabel lbl = new LocalizedLabel(strings[6]);
            // The path caption is aligned to the top so it lines up with the first line of the
            // path value beside it.
            lbl.setVerticalAlignment(SwingConstants.TOP);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 20);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);

            pathValue = new LocalizedLabel();
            // The path value is top-aligned because it may be taller than a single row.
            pathValue.setVerticalAlignment(SwingConstants.TOP);
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 1;
            c.gridy = row;
            c.gridwidth = 1;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 0, 3, 0);
            c.weightx = 0;
            c.weighty = 0;
            gridBag.setConstraints(pathValue, c);
            pnlContent.add(pathValue);
            row++;
        }

        // create browse button (not added to the panel)
        {
            // Unlike the captions, the button text is resolved through Settings before the button
            // is constructed.
            browseButton = new ActionButton(Settings.getInstance().getString(strings[17]));
            browseButton.addActionListener(this);
            c.anchor = GridBagConstraints.CENTER;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = 2;
            c.gridheight = 1;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(10, 100, 0, 0);
            c.weightx = 0;
            c.weighty = 0;

            row++;
        }

        // show filler
        {
            // The filler spans all remaining columns and rows, fills both directions and is the
            // only cell with nonzero weights. It therefore absorbs all extra space, which keeps
            // the zero-weight pairs packed at the top-left instead of being centered in the panel.
            final LocalizedLabel lbl = new LocalizedLabel();
            c.anchor = GridBagConstraints.NORTHWEST;
            c.gridx = 0;
            c.gridy = row;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.gridheight = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.BOTH;
            c.insets = new Insets(0, 0, 0, 0);
            c.weightx = 0.1;
            c.weighty = 0.1;
            gridBag.setConstraints(lbl, c);
            pnlContent.add(lbl);
        }
        // add the container panel
        add(pnlContent, strings[14]);

        // This seeds the panel's own settings map with an empty string under the key at table
        // index 10 each time a panel is constructed.
        getSettings().put(strings[10], "");
    }

    /**
     * refresh yourself
     */
    @Override
    public void refresh() {
        // roll up the import statistics
        pageCountValue.setText("" + owner.pageCount);
        // Each value is converted to text by string concatenation, so it shows in its default
        // string form with no formatting. A null reference field would display as the word null.
        chapterCountValue.setText("" + owner.chapterCount);
        imageCountValue.setText("" + owner.imageCount);
        noteCountValue.setText("" + owner.noteCount);
        sizeValue.setText("" + owner.size);
        // The rate is shown exactly as the owner holds it, with no rounding or units added.
        rateValue.setText("" + owner.rate);
        // show the path
        pathValue.setText("" + owner.path);
    }

    /**
     * @return the panel title
     */
    @Override
    public String getTitle() {
        // The title is the raw table entry at index 4. The constructor, by contrast, passes
        // Settings lookups to the superclass.
        return strings[4];
    }

    // ---------------------------------------------------------------
    // BasePanel
    // ---------------------------------------------------------------

    /**
     * Apply the results of the panel to the model
     * 
     * @return whether its ok to exit the panel
     */
    @Override
    public boolean apply(boolean forward) {
        // flush the write queue
        owner.writeQueue.flush();

        // set root path
        if (owner.rootFolder != null) {
            // The path is stored only when a root folder is set; otherwise the value already in
            // Settings is left untouched.
            Settings.getInstance().setString(strings[9], owner.rootFolder.getPath());
        }
        // The entry in the panel's settings map under table index 16 must be a Boolean, or the
        // cast throws ClassCastException. The same holds for index 5 below.
        Settings.getInstance().setBoolean(strings[7],
                (Boolean) getSettings().get(strings[16]));
        Settings.getInstance().setBoolean(strings[8],
                (Boolean) getSettings().get(strings[5]));
        // The forward flag is never read, so these writes happen whichever way the page is left.
        // Because the method always returns true, this page never blocks navigation.
        Settings.getInstance().setDimension(strings[18], owner.getWindow().getSize());
        return true;
    }

    // ---------------------------------------------------------
    // ActionListener
    // ---------------------------------------------------------

    /**
     * Action has occured on one of the components in the panel
     * 
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {
        // The source is compared by reference, so events from any other component are ignored.
        if ((Component) event.getSource() == browseButton) {
            // open the log directory
            AppLog.openLogDirectory();
        }
    }

    /**
     * This table is filled by the static initializer below; every key, caption and title in the
     * class is an index into it.
     */
    private static final String[] strings;

    // decodes the packed, xor-encoded string table in two batches
    static {
        // The array has 19 slots, and count is the next free slot, so decoded strings fill the
        // table in the order their chunks appear.
        String[] decoded = new String[19];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // Only the first chunk's length comes from this constant. Each later length is read from
        // the packed character just before its chunk.
        char chunkLength = '\u0012';
        int offset = -1;
        batches: while (true) {
            // Every chunk of the first batch starts with key 111; every chunk of the second batch
            // uses key 19, set further down.
            int key = 111;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int batch = -1;
            while (true) {
                int currentBatch = batch;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int chunkKey = key;
                // checkEnd controls the order of steps: when it is true, the loop first tests
                // whether all characters have been processed; otherwise it transforms the
                // character at index. Each pass through the transform sets checkEnd again, so each
                // character is handled exactly once before the end test.
                boolean checkEnd = charCount > 1;
                while (true) {
                    if (checkEnd) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            // currentBatch is -1 for the first batch and takes the default branch;
                            // it is 0 for the second batch. In both branches, offset moves past
                            // the finished chunk, and if input remains, the next character becomes
                            // the next chunk length.
                            switch (currentBatch) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    // The table is published only after the last chunk of the
                                    // second batch has been stored.
                                    strings = decoded;
                                    break batches;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        // Continuing the outer loop resets the key to 111 and
                                        // increments offset past the length character before
                                        // cutting the next chunk.
                                        continue batches;
                                    }
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    // The second batch restarts at offset -1 with a first chunk
                                    // length of 12. Execution then falls through to set key 19 and
                                    // batch 0 for every chunk after that.
                                    chunkLength = '\f';
                                    offset = -1;
                                    break;
                            }
                            key = 19;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            batch = 0;
                            break;
                        }
                        checkEnd = false;
                        continue;
                    }
                    int position = index;
                    while (true) {
                        int mask;
                        // The mask cycles with the character index modulo 7. For example, in a
                        // 9-character chunk, characters 7 and 8 reuse the masks of characters 0
                        // and 1.
                        switch (index % 7) {
                            case 0:
                                mask = 28;
                                break;
                            case 1:
                                mask = 73;
                                break;
                            case 2:
                                mask = 36;
                                break;
                            case 3:
                                mask = 116;
                                break;
                            case 4:
                                mask = 44;
                                break;
                            case 5:
                                mask = 101;
                                break;
                            default:
                                mask = 63;
                                break;
                        }
                        // Each character is XORed with the chunk key combined with the mask for
                        // its position.
                        chars[position] = (char) (chars[position] ^ (chunkKey ^ mask));
                        index++;
                        if (chunkKey != 0) {
                            checkEnd = true;
                            break;
                        }
                        position = chunkKey;
                    }
                }
            }
        }
    }
}
