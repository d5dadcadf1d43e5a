package com.cynedor.ui2;

import com.cynedor.ui.RowHeaderTable;

import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

/**
 * FontEditorTable is a RowHeaderTable whose last column uses a per-row cell
 * editor held by the owning results window.
 */
public class FontEditorTable extends RowHeaderTable {
    // the owning results window
    final ResultsWindow resultsWindow;
    // whether the last column takes the per-row editors
    private boolean fontEditing;

    /**
     * Creates a FontEditorTable.
     * 
     * @param owner the owning results window
     * @param collection the collection shown in the table
     */
    public FontEditorTable(ResultsWindow owner, BookCollection collection) {
	super(collection, new BookTableModel(collection));
	this.resultsWindow = owner;
    }

    /**
     * Create and save the cell editor and combo box arrays.
     */
    public void allocateEditors() {
	// an edit still open uses an editor of the old rows
	cancelActiveEdit();
	// now we can allocate the cell editor array
	int rowCount = this.getRowCount();
	resultsWindow.cellEditors = new TableCellEditor[rowCount];
	resultsWindow.comboBoxes = new JComboBox[rowCount];
    }

    /**
     * Lets the last column be edited with the per-row editors of the results
     * window (the collection itself may keep that column read-only).
     */
    public void setFontEditing(boolean editing) {
	fontEditing = editing;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
	if (fontEditing && convertColumnIndexToModel(column) == getModel().getColumnCount() - 1)
	    return true;
	return super.isCellEditable(row, column);
    }

    /**
     * Returns the editor for the last column in this row. If not created, the
     * results window creates it.
     * 
     * @param row the row index
     * @param column the view column index
     * @return the cell editor for this row, may be null
     */
    @Override
    public TableCellEditor getCellEditor(int row, int column) {
	// only the last column uses the per-row editor
	if (resultsWindow.resultTable.convertColumnIndexToModel(column) != resultsWindow.resultTable.getModel()
		.getColumnCount() - 1)
	    return super.getCellEditor(row, column);
	// editors not allocated yet
	if (resultsWindow.cellEditors == null)
	    return null;
	// if not created, build it now
	if (resultsWindow.cellEditors[row] == null)
	    resultsWindow.fillComboBox(row);
	// return the row's cell editor
	return (resultsWindow.cellEditors[row]);
    }
}
