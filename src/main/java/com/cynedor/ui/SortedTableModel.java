/*
 * Presents a source model's rows in sorted order through an array of SortableRow objects, each
 * holding a source row index. The array position is the view row. Data, selection, editing and
 * comparator calls translate the row with toSourceRow and delegate to the source. setColumns
 * stores the sort columns and display flags, logs the column names, rebuilds the array and sorts
 * it by SortableRow's natural ordering. Because the flags are static, setting them on one instance
 * changes them for every instance.
 */
package com.cynedor.ui;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/**
 * 对底层表模型的行进行排序的表模型
 */
public class SortedTableModel extends SelectableTableModel{
    
    /** 底层表模型 */
    protected SelectableTableModel source;
    
    /**
     * Elements are cast to SortColumn when read.
     */
    protected Vector columns;
    /**
     * sortedRows[v].getIndex() is the source row shown at view row v.
     */
    protected SortableRow sortedRows[];
    /**
     * Static fields are overwritten by every setColumns call on any instance.
     */
    protected static boolean sortEnabled;
    protected static boolean sortAscending;
    protected static boolean showHeaders;
    protected static boolean showIcons;
    
    // -------SortedTableModel默认比较器------------
    public final static Comparator numericComparator=new NumberComparator();
    public final static Comparator dateComparator=new DateComparator();
    public final static Comparator textComparator=new TextComparator();
    public final static Comparator intComparator=new IntComparator();
    public final static Comparator timeComparator=new TimeComparator();
    public final static Comparator amountComparator=new AmountComparator();
    public final static Comparator booleanComparator=new BooleanComparator();
    public final static Comparator defaultComparator=new NaturalOrderComparator();
    
    public SortedTableModel(SelectableTableModel source){
        this.source=source;
        initModel();
    }
    
    private void initModel(){
        rebuildSortedRows();
    }
    
    /**
     * 为底层模型重建排序行占位数据
     */
    protected void rebuildSortedRows(){
        Settings[] shareSettings=MainWindow.getSharedSettings();
        
        // The length is the source row count at rebuild time. A row added to the source afterwards
        // lies outside the array, and toSourceRow passes it through unchanged.
        sortedRows=new SortableRow[getRowCount()];
        for(int i=0;i<sortedRows.length;i++){
            // Starts as an identity mapping (view i is source i) before any sort.
            sortedRows[i]=new SortableRow(this,i);
            if(shareSettings==null){
                break;
            }
        }
    }
    
    public void setColumns(Vector columns,boolean showHeaders,boolean sortAscending,boolean sortEnabled,boolean showIcons){
        this.columns=columns;
        SortedTableModel.showHeaders=showHeaders;
        SortedTableModel.sortAscending=sortAscending;
        Settings[] shareSettings=MainWindow.getSharedSettings();
        SortedTableModel.sortEnabled=sortEnabled;
        SortedTableModel.showIcons=showIcons;
        
        Iterator iterator=this.columns.iterator();
        String s="";
        while(iterator.hasNext()){
            SortColumn column=(SortColumn)iterator.next();
            // Builds a space-separated list of column names, such as "Name Size ".
            s+=(this.getColumnName(column.getColumnIndex()))+" ";
            if(shareSettings==null){
                break;
            }
        }
        
        AppLog.rootLog.debug(logPrefix+s);
        
        rebuildSortedRows();
        // Arrays.sort on objects is stable, so rows that compare equal keep their source order.
        Arrays.sort(sortedRows);
    }
    
    /**
     * Computed once, when the class loads.
     */
    private static final String logPrefix=decode("");
    
    // 解码日志前缀字符串
    private static String decode(String encoded){
        char[] chars=encoded.toCharArray();
        int i=0;
        do{
            int mask;
            switch(i%7){
                case 0:
                    mask=112;
                    break;
                case 1:
                    mask=104;
                    break;
                case 2:
                    mask=26;
                    break;
                case 3:
                    mask=8;
                    break;
                case 4:
                    mask=112;
                    break;
                case 5:
                    mask=14;
                    break;
                default:
                    mask=38;
                    break;
            }
            // Uses the same XOR form as the toolbar's string table, with a fixed key of 17 and its
            // own seven masks.
            chars[i]=(char)(chars[i]^(17^mask));
            i++;
        }while(i<chars.length);
        return new String(chars).intern();
    }
    
    // ------- SortedTableModel delegation method implementation------------
    
    @Override
    public int getColumnCount() {
        return source.getColumnCount();
    }
    
    @Override
    public String getColumnName(int column) {
        return source.getColumnName(column);
    }
    
    @Override
    public int getColumnType(int column) {
        return source.getColumnType(column);
    }
    
    @Override
    public int getRowCount() {
        return source.getRowCount();
    }
    
    @Override
    public Object getValueAt(int row,int column){
        // Translates the view row to the source row before reading.
        return source.getValueAt(toSourceRow(row),column);
    }
    
    @Override
    public void setValueAt(Object object,int row,int column){
        source.setValueAt(object,toSourceRow(row),column);
    }
    
    @Override
    public Object getRowData(int row){
        return source.getRowData(toSourceRow(row));
    }
    
    @Override
    public String getColumnHeader(int column) {
        return source.getColumnHeader(column);
    }
    
    @Override
    public int getSortColumn(){
        return toViewRow(source.getSortColumn());
    }
    
    @Override
    public void setSortColumn(int sortColumn){
        source.setSortColumn(toSourceRow(sortColumn));
    }
    
    @Override
    public boolean isCellEditable(int row,int column){
        return source.isCellEditable(toSourceRow(row),column);
    }
    
    @Override
    public void setRowSelected(int row,boolean selected){
        source.setRowSelected(toSourceRow(row),selected);
    }
    
    @Override
    public boolean isRowSelected(int row){
        return source.isRowSelected(toSourceRow(row));
    }
    
    public int toSourceRow(int viewRow){
        // Out-of-range values pass through unchanged; with 5 rows, view row 7 stays 7 and -1 stays
        // -1. If the stored indices are [2,0,1], view row 0 maps to source row 2.
        if(viewRow>=0&&viewRow<sortedRows.length){
            return sortedRows[viewRow].getIndex();
        }
        else{
            return viewRow;
        }
    }
    
    public int toViewRow(int sourceRow){
        Settings[] shareSettings=MainWindow.getSharedSettings();
        // A linear search for the position whose stored index equals sourceRow. A negative or
        // unmatched value is returned unchanged.
        if(sourceRow>=0){
            for(int i=0;i<sortedRows.length;i++){
                if(sortedRows[i].getIndex()==sourceRow){
                    return i;
                }
                if(shareSettings==null){
                    break;
                }
            }
        }
        return sourceRow;
    }
    
    // ------- Sorting related implementation methods
    @Override
    protected Comparator getComparator(int column){
        // Comparators come from the source, so column types determine sort order.
        return source.getComparator(column);
    }
    
}
