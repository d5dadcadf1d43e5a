/*
 * Builds an options page for choosing a directory path and a type from a combo box, then checks
 * the path and saves both into the panel's settings map. A browse button opens a directory-only
 * chooser, which is created on first use and kept on the owner's footer field. Edits to the path
 * field and browse results set the ready flag and ask the owner's controls to update. refresh
 * clears the modified flag and triggers the same control update. apply checks the directory only
 * when its flag is true. Every caption, key and constraint string comes from the static strings
 * table.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

class CacheLocationPanel extends BasePanel implements ActionListener, DocumentListener {

    public CacheLocationPanel(ToolsDialog owner) {

        // Both the title and the description are looked up in Settings with keys taken from the
        // strings table.
        super(Settings.getInstance().getString(strings[10]), Settings.getInstance().getString(strings[16]));
        this.owner = owner;

        // initialize the options panel
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel optionsPanel = new JPanel(layout);

        // path
        LocalizedLabel pathCaption = new LocalizedLabel(strings[0]);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        // Captions fill vertically so they line up with the taller field and combo in the same
        // row.
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(15, 10, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(pathCaption, c);
        optionsPanel.add(pathCaption);
        pathField = new ContextTextField(20);
        pathField.getDocument().addDocumentListener(this);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(15, 10, 0, 0);
        // Only the path field has horizontal weight, so it takes any extra width and the browse
        // button stays at its natural size.
        c.weightx = 0.1;
        c.weighty = 0.0;
        layout.setConstraints(pathField, c);
        optionsPanel.add(pathField);

        // browse button
        browseButton = new ActionButton(Settings.getInstance().getString(strings[4]));
        browseButton.addActionListener(this);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 2;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(15, 5, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(browseButton, c);
        optionsPanel.add(browseButton);

        // location combo
        LocalizedLabel typeCaption = new LocalizedLabel(strings[7]);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 1;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(5, 10, 0, 10);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(typeCaption, c);
        optionsPanel.add(typeCaption);

        // initialize and layout the path type field
        typeChoice = new ValidatedComboBox(Settings.getInstance().getStringArray(strings[12]));
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.insets = new Insets(5, 10, 0, 0);
        c.weightx = 0.0;
        c.weighty = 0.0;
        layout.setConstraints(typeChoice, c);
        optionsPanel.add(typeChoice);

        // filler
        LocalizedLabel filler = new LocalizedLabel();
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 2;
        c.fill = GridBagConstraints.VERTICAL;
        c.gridwidth = 1;
        // A REMAINDER height with vertical weight lets this filler take the extra height, so the
        // rows stay packed at the top.
        c.gridheight = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 0.0;
        c.weighty = .1;
        layout.setConstraints(filler, c);
        optionsPanel.add(filler);

        // add options panel
        JPanel itemPanel = new JPanel(new BorderLayout());
        itemPanel.add(optionsPanel, strings[2]);
        add(itemPanel, strings[15]);
        // Seeds the settings map with a fixed value under the key in strings[11] before any apply.
        getSettings().put(strings[11], strings[6]);
    }

    public void refresh() {

        // Clears the modified flag and lets the dialog re-evaluate its controls against the
        // current state.
        modified = false;
        ToolsDialog.getControls(owner).update();
    }

    public String getTitle() {

        return strings[13];
    }

    public boolean apply(boolean post) {

        // A false flag accepts the page without checking the path or saving anything.
        if (!post) return true;
        String path = pathField.getText();
        File db = new File(path);
        // The path is rejected if it is blank or is not an existing directory; a plain file or a
        // missing path both fail the isDirectory test.
        if (!db.isDirectory() || !db.exists() || StringUtil.isBlank(path)) {
            ToolsDialog tools = owner;
            // The error is shown with the owner dialog as parent, focus returns to the field, and
            // the false result tells the caller the page was not accepted.
            Dialogs.reportError(tools, null, Settings.getInstance().getString(strings[9]), Settings.getInstance().getString(strings[8]));
            pathField.requestFocus();
            return false;
        }
        getSettings().put(strings[14], pathField.getText());
        // The combo index is stored as an Integer, next to the path text stored under a separate
        // key.
        getSettings().put(strings[1], Integer.valueOf(typeChoice.getSelectedIndex()));
        return true;
    }

    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        // A null result from this lookup changes how a blank path is handled below.
        Settings[] settings = AppContext.getSettingsArray();

        //********************************************************************
        // handle browse to a filesystem location
        //********************************************************************
        if (source == browseButton) {

            // create the directory chooser on first use
            if (owner.footer == null) {
                // Created only once and kept on the owner, so later clicks reuse the same chooser
                // and its last state.
                owner.footer = new FileChooser(owner, Settings.getInstance().getString(strings[3]), null);
                owner.footer.setDialogType(2);
                owner.footer.setSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                owner.footer.setAllowMultiple(false);
            }

            // browse the location
            String filePath = pathField.getText();
            // For a blank path, the chooser's directory is reset. When the settings array is null,
            // the labeled break skips selectFile; otherwise selectFile still runs with the blank
            // path.
            select: {
                if (StringUtil.isBlank(filePath)) {
                    owner.footer.setDirectory("");
                    if (settings == null) break select;
                }
                owner.footer.selectFile(new File(filePath));
            }
            // Returns after the user closes the chooser, and getSelectedPath returns null when
            // nothing was chosen.
            owner.footer.showDialog();

            // take the selected location
            String location = owner.footer.getSelectedPath();
            // With no selection, the ready flag is cleared and the field keeps its old text.
            if (location == null) {
                ready = false;
                return;
            }
            ready = true;
            // Setting the text also fires the document listener, so changedUpdate runs its own
            // readiness check before the update call below.
            pathField.setText(location);
            ToolsDialog.getControls(owner).update();
        }
    }

    public void changedUpdate(DocumentEvent e) {

        Settings[] settings = AppContext.getSettingsArray();
        Document source = e.getDocument();
        if (source == pathField.getDocument()) {
            // Empty text clears the ready flag unless the settings array is non-null. Any other
            // text, even a path that does not exist, sets ready; real checking waits for apply.
            if (pathField.getText().equals("")) {
                ready = false;
                if (settings != null) ready = true;
            } else {
                ready = true;
            }
            // Runs after every path edit so the dialog's controls reflect the new ready state.
            ToolsDialog.getControls(owner).update();
        }
    }

    public void insertUpdate(DocumentEvent e) {

        // Insertions and removals both go through changedUpdate, so every kind of edit gets the
        // same readiness check.
        changedUpdate(e);
    }

    public void removeUpdate(DocumentEvent e) {

        changedUpdate(e);
    }

    protected ContextTextField pathField;
    protected ActionButton browseButton;
    /**
     * Holds the choices whose selected index apply saves under the key in strings[1].
     */
    protected ValidatedComboBox typeChoice;

    private static final String strings[];
    /**
     * The owning dialog; it is the parent of error dialogs, the holder of the shared chooser, and
     * the source of the controls refreshed after changes.
     */
    final ToolsDialog owner;

    // the strings are stored XOR-encoded in two packed groups, each entry prefixed by its length
    static {
        // The table has seventeen slots, filled in order from two groups. The first group starts
        // with a length of 13 and key 17, the second with a length of 6 and key 103. Each later
        // length is read from the character just before its entry.
        String[] decoded = new String[17];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = 13;
        int pos = -1;
        int key = 17;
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
            chunkLength = 6;
            pos = -1;
            key = 103;
            lastGroup = true;
        }
        strings = decoded;
    }

    /**
     * Each character is XORed with key ^ mask, where mask repeats every 7 positions. For example,
     * index 3 uses mask 69, so with key 17 the character is XORed with 84. The same routine also
     * reverses itself, and the result is interned.
     */
    private static String decode(char[] chars, int key) {
        int length = chars.length;
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
            case 0:
                mask = 106;
                break;
            case 1:
                mask = 70;
                break;
            case 2:
                mask = 97;
                break;
            case 3:
                mask = 69;
                break;
            case 4:
                mask = 38;
                break;
            case 5:
                mask = 52;
                break;
            default:
                mask = 98;
                break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < length);
        return new String(chars).intern();
    }
}
