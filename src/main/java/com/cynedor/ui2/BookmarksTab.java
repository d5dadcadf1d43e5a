package com.cynedor.ui2;

/**
 * The last page of the restore wizard: it shows where the backup was
 * restored, and on finishing puts the restored database in place.
 */
class BookmarksTab extends OptionsTab {

    BookmarksTab(SearchDialog dialog) {
        super(dialog, "Restore", "The backup was restored.");
        ready = true;
    }

    @Override
    public void refresh() {
        SearchDialog.getControls(dialog).update();
        OptionsTab.getLabel(this).setText(dialog.historyTab.pathField.getText());
    }

    @Override
    public boolean apply(boolean forward) {
        if (forward) {
            dialog.advancedTab.renameTempFile();
        }
        return true;
    }
}
