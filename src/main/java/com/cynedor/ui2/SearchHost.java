/*
 * Contract for a view that shows a set of records or search results and also receives glass-pane
 * events through GlassPaneListener. It covers row selection by row index or key, access to the
 * shown items as vectors or arrays, saving and restoring a layout under a key, and editing support
 * through validation, commit, dirty checks, field clearing and view refresh.
 */
package com.cynedor.ui2;

import com.cynedor.common.GlassPaneListener;

import java.util.Vector;

public interface SearchHost extends GlassPaneListener
{
    void requestFocus();
    
    /** @return the first selected row, or -1 */
    int getSelectedRow();
    
    long getSelectedKey();
    
    void setSelectedKey(final long key, final boolean flag);
    
    int[] getSelectedIds();
    
    int getRowCount();
    
    int getCount();
    
    MediaObject getItemAt(final int index);
    
    Vector getItems();
    
    Vector getResults();
    
    Vector getVectorFor(final boolean flag);
    
    Vector getRecords();
    
    String[] getNames();
    
    String[] getLabels();
    
    int[] getIds();
    
    void resetView();
    
    void updateView();
    
    String getLayoutKey();
    
    void setLayoutKey(final String key);
    
    void saveLayout();
    
    void restoreLayout();
    
    boolean isEditable();
    
    void commitEdit();
    
    boolean isContentValid();
    
    void clearFields();
    
    boolean isDirty();
    
    void loadDefaults();
    
    boolean isSearchable();
    
    void clearSelection();
    
    boolean isEmpty();
    
    void refreshView();
}
