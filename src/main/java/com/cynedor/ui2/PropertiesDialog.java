/*
 * Wraps a RecordEditPanel in a ButtonDialog with OK, Cancel, Help and one extra button, and sends
 * each button's action to the panel. Callers prepare it with setFileName, which disables the extra
 * button, or setRecordId, which loads a record and enables it; both retitle the dialog. OK saves
 * through the panel and closes only when the save succeeds, the extra button calls commit, which
 * deletes through the panel, and Cancel asks for confirmation when the panel reports changes.
 */
package com.cynedor.ui2;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.Settings;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog for editing a record.
 */
public class PropertiesDialog extends ButtonDialog implements ActionListener {
    private RecordEditPanel editorPanel;

    private String currentName;
    private ActionButton saveButton;

    public PropertiesDialog(MainWindow mainWindow) {
        super(mainWindow, Settings.getInstance().getString(strings[8]), true);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        helpButton.addActionListener(this);
        saveButton = addButton(strings[9]);
        saveButton.addActionListener(this);
        // owner is cast to AppContext, so construction throws ClassCastException if the owning
        // window is of another type.
        editorPanel = new RecordEditPanel((AppContext) owner, this);
        getContentPane().add(editorPanel, strings[6]);
        // pack runs before recenter so the final size is known when the dialog is centered.
        pack();
        recenter();
    }

    public Item2 getValue() {
        return editorPanel.getRecord();
    }

    public void setFileName(String fileName) {
        currentName = fileName;
        editorPanel.showName(currentName);
        setTitle(resources.formatMessage(strings[7], new Object[]{currentName}));
        // A dialog opened by file name has no stored record, so the extra button starts disabled.
        saveButton.setEnabled(false);
    }

    public void setRecordId(long id) {
        editorPanel.loadRecord(id);
        // The title shows the author of the loaded record, so loadRecord must run before
        // getAuthor.
        currentName = editorPanel.getAuthor();
        setTitle(resources.formatMessage(strings[5], new Object[]{currentName}));
        saveButton.setEnabled(true);
    }

    public boolean confirmDiscard() {
        if (!editorPanel.hasChanges()) {
            // false means there is nothing to discard, so Cancel closes the dialog at once.
            return false;
        }

        // Returns true, keeping the dialog open, when the user answers no to the confirmation.
        return !Dialogs.confirmYesNo(this,
                resources.formatMessage(strings[2],new Object[] {currentName}),
                resources.getString(strings[4]));
    }

    public boolean saveRecord() {
        return editorPanel.save();
    }

    public void commit() {
        editorPanel.delete();
    }


    @Override
	public void setVisible(boolean visible) {
        if (visible) {
            // The dialog is positioned before super.setVisible, so it first appears at its final
            // place.
            new DialogPlacer(this).place();
        }
        super.setVisible(visible);
    }

    // handles the dialog buttons
    @Override
    public void actionPerformed(ActionEvent event) {
        Component source = (Component) event.getSource();

        if (source == okButton) {
            // hidden is set before saving and stays true even when the save fails and the dialog
            // remains open.
            hidden = true;
            if (!saveRecord()) {
                return;
            }
            // Bounds are stored only when the matching boolean setting is on.
            if (resources.getBoolean(strings[0])) {
                Rectangle bounds = getBounds();
                resources.setBounds(strings[11], bounds);
            }
            dispose();
        }
        // The checks are separate ifs, not else-ifs; at most one matches because the source is a
        // single component.
        if (source == saveButton) {
            hidden = true;
            commit();
            if (resources.getBoolean(strings[1])) {
                Rectangle bounds = getBounds();
                resources.setBounds(strings[10], bounds);
            }
            dispose();
        }
        if (source == cancelButton) {
            if (confirmDiscard()) {
                return;
            }
            dispose();
        }
        if (source==helpButton) {
            // Opens the help topic for this dialog, with the dialog as the parent.
            HelpManager.launchViewTopic(this, strings[3]);
        }

    }

    private static final String[] strings;

    static {
        String[] decoded = new String[12];
        int count = decodeBlock(decoded, 0, "", 14, 27);
        decodeBlock(decoded, count, "", 13, 99);
        strings = decoded;
    }

    // Decodes one block of length-prefixed strings XOR-ed with the given key
    private static int decodeBlock(String[] out, int count, String data, int length, int key) {
        int pos = 0;
        while (true) {
            char[] chars = data.substring(pos, pos + length).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0: mask = 8; break;
                    case 1: mask = 58; break;
                    case 2: mask = 100; break;
                    case 3: mask = 109; break;
                    case 4: mask = 16; break;
                    case 5: mask = 122; break;
                    default: mask = 99; break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            out[count++] = new String(chars).intern();
            pos += length;
            if (pos >= data.length()) {
                return count;
            }
            length = data.charAt(pos);
            pos++;
        }
    }
}
