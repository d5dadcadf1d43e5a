/*
 * An abstract table model base that adds a sort column, a per-column comparator defaulting to
 * SortedTableModel's text comparator, and a set of selected row indices. Subclasses supply each
 * column's type and header.
 */
package com.cynedor.ui;

import java.util.Comparator;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import com.cynedor.util.Settings;

/**
 * 支持行选择的表模型。
 */
public abstract class SelectableTableModel extends AbstractTableModel{
    /**
     * -1 means no sort column has been set.
     */
    protected int sortColumn=-1;
    protected static Settings settings=Settings.getInstance();

/**
 * 获取行数据,缺省为null 
 * @param row
 * @return 行数据
 */
public Object getRowData(int row){
    return null;
}
    
abstract public int getColumnType(int column);
abstract public String getColumnHeader(int column);

protected Comparator getComparator(int column){return SortedTableModel.textComparator;}

public int getSortColumn(){
    return sortColumn;
}
    
public void setSortColumn(int sortColumn){this.sortColumn=sortColumn;}
    
@Override
public boolean isCellEditable(int row, int col) {
    if(row==getSortColumn()){
        return true;
    }

    return false;
}
    
// ---------所选内容处理-------------------

/** The selected rows */
private Vector selectedRows=new Vector();

    public void setRowSelected(int row,boolean selected){
        Integer integer=new Integer(row);
        if(!selected){
            // Removing a row that is not selected does nothing.
            selectedRows.removeElement(integer);
        }else{
        // The contains check keeps each index at most once.
        if(!selectedRows.contains(integer)){
            selectedRows.addElement(integer);
        }
    }
}
    
    public boolean isRowSelected(int row){
        // Integer equality is by value, so a new wrapper matches the stored one.
        Integer integer=new Integer(row);
        if(selectedRows.contains(integer)){
            return true;
        }
        return false;
    }
    
}
