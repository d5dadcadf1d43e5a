package com.cynedor.ui2;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import com.cynedor.lookup.EditableComboCellEditor;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.LookupTable;
import com.cynedor.ui.EnhancedTable;

/**
 * A table of sub-records (chapters, episodes) shown as one tab of a record
 * editor. Subclasses build the table and its editors; the base keeps the
 * frame, the tab it sits in, and whether the database may be edited.
 */
public abstract class SubRecordTablePanel extends JPanel {
    protected final AppContext context;
    protected final JTabbedPane tabbedPane;
    /** The index of the first tab of this kind in the tabbed pane. */
    protected final int tabOffset;
    protected EnhancedTable table;
    protected JScrollPane scrollPane;
    /** True while the open database may be edited. */
    protected boolean editable;

    protected SubRecordTablePanel(AppContext context, JTabbedPane tabbedPane, int tabIndex) {
        super(new BorderLayout());
        this.context = context;
        this.tabbedPane = tabbedPane;
        this.tabOffset = tabIndex;
        ReaderDatabase db = AppContext.getDatabase();
        this.editable = db != null && db.getAccessMode() == 0;
    }

    /**
     * Edits a column with the names of a name list: a name chosen or typed
     * (a new name is added to the list as the given type).
     */
    protected void configureColumn(int column, LookupTable store, int type) {
        SearchComboBox combo = new SearchComboBox(context, store, type);
        combo.setEntryEditable(editable);
        table.setColumnEditor(column, new ComboCellEditor(combo));
    }

    /** Edits a column with the entries of a lookup list. */
    protected void setChoiceColumn(int column, LookupTable store) {
        EditableLookupComboBox combo = new EditableLookupComboBox(store);
        combo.setEntryEditable(editable);
        table.setColumnEditor(column, new EditableComboCellEditor(combo));
    }
}
