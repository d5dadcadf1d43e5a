package com.cynedor.chapter;

import java.awt.event.ActionEvent;
import java.io.File;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui2.TextFileFrame;
import com.cynedor.util.AppLog;
import com.cynedor.util.FileUtils;

/**
 * The book catalogue's options window: the text files of the catalogue's
 * options folder (templates and lists) with a preview. Edit mode makes the
 * preview editable and the save command writes it back to the file. The
 * window reads the folder again when it is shown after a setting changed.
 */
public class OptionsWindow extends TextFileFrame {
    /** True once a setting changed since the list was read. */
    private boolean dirty;
    private boolean editing;

    public OptionsWindow(MainFrame owner) {
        super(owner);
    }

    /** Makes the preview editable (or read-only again) and the save command usable. */
    @Override
    public void setEditMode(boolean editMode) {
        editing = editMode && fileList.getSelectedItem() != null;
        textArea.setEditable(editing);
        saveItem.setEnabled(editing);
        editItem.setEnabled(!editing);
        editButton.setEnabled(!editing);
        fileList.setEnabled(!editing);
        if (editing) {
            textArea.requestFocus();
        }
    }

    /** Marks that a setting changed, so the file list is read again when shown. */
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Reads the file list again if a setting changed, and the selected file. */
    public void reload() {
        if (editing) {
            return;
        }
        if (dirty) {
            Object selected = fileList.getSelectedItem();
            refreshFileList();
            if (selected != null) {
                fileList.setSelectedItem(selected);
            }
            dirty = false;
        }
        refreshPreview();
    }

    /** Writes the edited text to the selected file and leaves edit mode. */
    void saveFile() {
        String name = (String) fileList.getSelectedItem();
        if (name == null || listFolder == null) {
            return;
        }
        try {
            FileUtils.writeBytes(new File(listFolder, name).getPath(), textArea.getText().getBytes());
            setEditMode(false);
            refreshPreview();
        } catch (Exception e) {
            AppLog.rootLog.debug(e, e);
            Dialogs.reportError(this, null, settings.formatMessage("options.saveError",
                    new Object[] { name, String.valueOf(e.getMessage()) }), settings.getString("options.title"));
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == saveItem) {
            saveFile();
            return;
        }
        if (source == helpButton) {
            HelpManager.launchTopic(this, "options");
            return;
        }
        super.actionPerformed(event);
    }

    /** Leaving edit mode drops the changes not saved. */
    @Override
    public void closeWindow() {
        if (editing) {
            setEditMode(false);
            refreshPreview();
        }
        super.closeWindow();
    }
}
