package com.cynedor.ui;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.table.TableCellEditor;

/**
 * Base class for cell editors used for in place table editing.
 */
public abstract class ReaderCellEditor extends AbstractCellEditor implements TableCellEditor {

	protected int kind;

	protected EnhancedTable owner;


	public ReaderCellEditor() {
		super();
		initKind();
	}

	/**
	 * Initialize the editor kind.
	 */
	private void initKind() {
		kind = 1;
	}


	public boolean stopCellEditing() {
		// Editing only stops when an owning table accepts the value
		if (owner != null && owner.notifyListeners(this, getCellEditorValue())) {
			return super.stopCellEditing();
		}
		return false;
	}

	/**
	 * Sets the editor kind.
	 */
	public void setKind(int kind) {
		this.kind = kind;
	}

	public abstract JComponent getComponent();

}
