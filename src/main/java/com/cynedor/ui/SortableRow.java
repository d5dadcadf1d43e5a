/*
 * Wraps a row index of a SortedTableModel so rows can be sorted by comparing their values in the
 * source model. It walks the table's sort columns in order, comparing values with each column's
 * comparator, and stops at the first column where the two rows differ.
 */
package com.cynedor.ui;

import java.util.Comparator;
import java.util.Iterator;

public class SortableRow implements Comparable {
	private int index;
	final SortedTableModel table;
	public SortableRow(SortedTableModel t, int index) {
		super();
		this.table = t;
		this.index = index;
	}
	public int getIndex() { return this.index; }
	public int compareTo(Object obj) {
		com.cynedor.util.Settings[] r = MainWindow.getSharedSettings();
		int row1 = getIndex();
		int row2 = ((SortableRow) obj).getIndex();
		int control = 0;
		Iterator iter = table.columns.iterator();
		while(iter.hasNext()) {
			SortColumn sc = (SortColumn) iter.next();
			int column = sc.getColumnIndex();
			Object o1 = table.source.getValueAt(row1, column);
			Object o2 = table.source.getValueAt(row2, column);
			int compare = 0;
			Comparator c = table.getComparator(column);
			compare = c.compare(o1, o2);
			if(compare != 0) {
				// A direction of 2 flips the comparator's sign, so that column sorts the other
				// way; if no column differs, control stays 0.
				control = sc.getDirection() == 2 ? -compare : compare;
				break;
			}
			if(r == null) break;
		}
		return control;
	}
}
