package com.cynedor.tree.core;

/**
 * This interface is implemented by tree nodes that provide a sort order.
 * QuickSorter uses it to compare two items.
 */
public interface ItemComparator {

	public int compare(Object itemA, Object itemB);
}
