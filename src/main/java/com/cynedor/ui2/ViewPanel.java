/*
 * Lets the save dialog choose which records to save and writes the open catalogue's record range
 * and current record into the owner's startPage, endPage and pageNumber whenever the page is
 * refreshed. The radio buttons pick one of four modes, and apply hands that mode, its wording and
 * the list of the current view's records to the owner's pagesPanel.
 */
package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.cynedor.ui.RadioButton;
import com.cynedor.ui.state.BasePanel;
import com.cynedor.util.Pair;

/**
 * The page of the save dialog that chooses the records to save: from the
 * first record, up to the last one, the current one only, or those selected
 * in the current view.
 */
class ViewPanel extends BasePanel implements ActionListener {
    final TabbedDialog owner;
    private final RadioButton allButton = new RadioButton("From the first record", true);
    private final RadioButton upToButton = new RadioButton("Up to the last record", false);
    private final RadioButton currentButton = new RadioButton("The current record", false);
    private final RadioButton selectedButton = new RadioButton("The records selected", false);
    /**
     * The records of the current view, refilled on each refresh.
     */
    private final DefaultListModel selection = new DefaultListModel();

    ViewPanel(TabbedDialog owner) {
        super("Records", "Choose the records to save.");
        this.owner = owner;
        ButtonGroup group = new ButtonGroup();
        JPanel choices = new JPanel(new GridLayout(4, 1, 0, 5));
        RadioButton[] buttons = { allButton, upToButton, currentButton, selectedButton };
        for (int i = 0; i < buttons.length; i++) {
            group.add(buttons[i]);
            buttons[i].addActionListener(this);
            choices.add(buttons[i]);
        }
        choices.setBorder(BorderFactory.createEmptyBorder(25, 10, 10, 5));
        // The list is stored on the owner so that apply can pass its model on.
        owner.pageList = new JList(selection);
        add(choices, BorderLayout.NORTH);
        add(new JScrollPane(owner.pageList), BorderLayout.CENTER);
        ready = true;
    }

    /** Reads the records of the open catalogue and of the current view. */
    @Override
    public void refresh() {
        ReaderDatabase database = AppContext.getDatabase();
        owner.startPage = 1;
        owner.endPage = database == null ? 0 : database.getRecordCount();
        // The database's row index is zero-based, so row 41 becomes record 42; with no database
        // the range and record are 0.
        owner.pageNumber = database == null ? 0 : database.getCurrentRowIndex() + 1;
        selection.removeAllElements();
        AppContext frame = AppContext.getCurrent();
        SearchHost view = frame == null ? null : frame.getSelectedEntry();
        if (view != null) {
            Vector keys = view.getRecords();
            for (int i = 0; i < keys.size(); i++) {
                selection.addElement(keys.elementAt(i));
            }
        }
        // The selected-records choice is only offered when the view has records; if it was chosen
        // and the view is now empty, the choice falls back to all records.
        selectedButton.setEnabled(!selection.isEmpty());
        if (selection.isEmpty() && selectedButton.isSelected()) {
            allButton.setSelected(true);
        }
        TabbedDialog.getControls(owner).update();
    }

    @Override
    public boolean apply(boolean forward) {
        // Always returns true, so this page never stops the wizard from moving on.
        owner.pagesPanel.setRange(getMode(), new Pair(describe(), owner.pageList.getModel()));
        return true;
    }

    /** @return the range chosen: 1 from the first record, 2 up to the last, 3 the current one, 4 the selected ones */
    int getMode() {
        if (upToButton.isSelected()) {
            return 2;
        }
        if (currentButton.isSelected()) {
            return 3;
        }
        if (selectedButton.isSelected()) {
            return 4;
        }
        return 1;
    }

    /** @return the range chosen, in words */
    String describe() {
        // Example: with 120 records and record 42 current, mode 2 reads "Records 42 to 120" and
        // mode 3 "Record 42".
        switch (getMode()) {
        case 2:
            return "Records " + owner.pageNumber + " to " + owner.endPage;
        case 3:
            return "Record " + owner.pageNumber;
        case 4:
            return selection.getSize() + " selected records";
        default:
            return "Records " + owner.startPage + " to " + owner.endPage;
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Any button marks the page changed.
        modified = true;
    }
}
