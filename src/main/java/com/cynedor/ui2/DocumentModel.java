package com.cynedor.ui2;

/**
 * The records behind a document view: the list shown, its filter and what
 * can be done with it.
 */
public interface DocumentModel {

    /** @return 0 while nothing is loaded, 1 for a list of persons, 2 for a list of items */
    int getMode();

    /** @return the list panel of the records shown, or null */
    ItemListPanel getItemList();

    /** Loads the current record again. */
    void reloadCurrent();

    /** Sets the text the records are filtered by (null for none). */
    void setFilter(String filter);

    /** Applies the filter to the records again. */
    void refreshFilter();

    /** Forgets the records loaded. */
    void resetModel();

    boolean isNotEmpty();

    /** @return true if the selected records can be copied */
    boolean canCopy();
}
