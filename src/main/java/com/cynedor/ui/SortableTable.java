package com.cynedor.ui;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

/**
 * The enhanced JTable allows automatic sorting on one or multiple keys
 * 
 */
public class SortableTable extends EnhancedTable implements MouseListener {

    private Vector sortColumns;

    private boolean ascending;

    private boolean numeric;

    private boolean caseSensitive;

    private boolean multiSort;

    // Sort icons
    private ImageIcon rowNumberIcon;

    private ImageIcon ascendingFirstIcon;

    private ImageIcon ascendingSecondIcon;

    private ImageIcon ascendingOtherIcon;

    private ImageIcon descendingFirstIcon;

    private ImageIcon descendingSecondIcon;

    private ImageIcon descendingOtherIcon;

    private Vector ignoredColumns;

    /**
     * Default constructor
     */
    public SortableTable() {
        initState();
    }

    /**
     * Constructor
     * 
     * @param model
     *            a table model
     */
    public SortableTable( TableModel model ) {
        super( model );
        // wrap in a SortedTableModel
        setBaseModel( (SelectableTableModel) this.getModel() );
        initState();
    }

    /**
     * Constructor specifying the table model to be sorted
     * 
     * @param model
     *            the base table model
     * @param sortedModel
     *            the sorted table model
     */
    public SortableTable( final TableModel model, final SortedTableModel sortedModel ) {
        super( model );
        // use the supplied sorted model
        super.setModel( sortedModel);
        initState();
    }

    /**
     * Initialize the internal state
     */
    private void initState() {

        sortColumns = new Vector();

        // Load the images
        rowNumberIcon = helper.getIcon( strings[ 5 ] );
        ascendingFirstIcon = helper.getIcon( strings[ 1 ] );
        ascendingSecondIcon = helper.getIcon( strings[ 7 ] );
        ascendingOtherIcon = helper.getIcon( strings[ 4 ] );
        descendingFirstIcon = helper.getIcon( strings[ 0 ] );
        descendingSecondIcon = helper.getIcon( strings[ 3 ] );
        descendingOtherIcon = helper.getIcon( strings[ 2 ] );

        // Register for header click events
        this.getTableHeader().addMouseListener( this );

        // Exclude any columns in this list from sorting
        ignoredColumns = new Vector();
    }

    /**
     * Set the internal model to be a SortedTableModel pointing at the original
     * one.
     */
    public void setBaseModel( final SelectableTableModel model ) {
        if ( model != null ) {
            super.setModel( new SortedTableModel( model ) );
        }
    }

    /**
     * Prevent this column from being sorted.
     * 
     * @param modelColumn
     *            the model column to ignore
     */
    public void ignoreColumn( int modelColumn ) {
        AppLog.rootLog.debug( strings[ 6 ] + modelColumn + "" );
        Integer columnInt = new Integer( modelColumn );
        if ( !ignoredColumns.contains( columnInt ) ) {
            ignoredColumns.addElement( columnInt );
        }
    }

    /**
     * Get the list of columns we are sorting on
     * 
     * @return the list of columns we are sorting on
     */
    public Vector getSortColumns() {
        return sortColumns;
    }

    /**
     * Clear the list of sort columns
     */
    public void clearSortColumns() {
        sortColumns = new Vector();
    }

    /**
     * Add a column index to sort on
     * 
     * @param sortColumn
     *            the sort column to add
     */
    public void addSortColumn( final SortColumn sortColumn ) {
        sortColumns.addElement( sortColumn );
        applySort();
    }

    /**
     * Set the ascending attribute
     * 
     * @param ascending
     *            ascending if true, descending if false
     */
    public void setAscending( boolean ascending ) {
        this.ascending = ascending;
    }

    /**
     * Set the numeric attribute
     * 
     * @param numeric
     *            numeric if true, alphabetic otherwise
     */
    public void setNumeric( boolean numeric ) {
        this.numeric = numeric;
    }

    /**
     * Set the case sensitive attribute
     * 
     * @param caseSensitive
     *            truth value
     */
    public void setCaseSensitive( boolean caseSensitive ) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Set the multi sort attribute
     * 
     * @param multi
     *            multiSort if true, single sort otherwise
     */
    public void setMultiSort( boolean multi ) {
        multiSort = multi;
    }

    /**
     * Get the appropriate sort image corresponding to a model column.
     * 
     * @param modelColumn
     *            the index of the model column to get an icon for
     * 
     * @return the corresponding icon to display (will be null if none)
     */
    public ImageIcon getSortIcon( int modelColumn ) {
        Settings[] sharedSettings = MainWindow.getSharedSettings();
        int size = sortColumns.size();

        for ( int i = 0; i < size; i++ ) {

            SortColumn sortColumn = (SortColumn) sortColumns.elementAt( i );
            if ( sortColumn.getColumnIndex() == modelColumn ) {
                if ( sortColumn.getDirection() == 1 ) {
                    switch ( i ) {
                    case 0:
                        return ascendingFirstIcon;
                    case 1:
                        return ascendingSecondIcon;
                    default:
                        return ascendingOtherIcon;
                    }
                } else {
                    switch ( i ) {
                    case 0:
                        return descendingFirstIcon;
                    case 1:
                        return descendingSecondIcon;
                    default:
                        return descendingOtherIcon;
                    }
                }
            }
            if ( sharedSettings == null ) {
                break;
            }
        }

        // The last view column gets its own icon
        int lastPos = getColumnModel().getColumnCount() - 1;
        if ( modelColumn == getColumnModel().getColumn( lastPos ).getModelIndex() ) {
            return rowNumberIcon;
        }

        return null;

    }

    /**
     * Indicate which row is being edited.
     * 
     */
    @Override
    public int getEditingRow() {
        return super.getEditingRow();
    }

    /**
     * Sort the table using current settings.
     */
    public void applySort() {

        if ( sortColumns.size() == 0 ) {
            return;
        }

        if ( isEditing() && !getCellEditor().stopCellEditing() ) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Reapply settings
        SortedTableModel sortModel = (SortedTableModel) this.getModel();
        sortModel.setColumns( sortColumns, ascending, numeric, caseSensitive,
                multiSort );

        // Force update of the table
        sortModel.fireTableDataChanged();
        this.getTableHeader().repaint();

        // Select the first row
        if ( getRowCount() > 0 ) {
            setRowSelectionInterval( 0, 0 );
        }

    }

    /**
     * Convert from view to model row indices.
     * 
     * @param viewRow
     * @return the model row corresponding to the view row.
     */
    public int getSortOrder( final int viewRow ) {
        return ( (SortedTableModel) this.getModel() ).toSourceRow( viewRow );
    }

    /**
     * Convert from model row to view row indices.
     * 
     * @param row
     * @return the view row corresponding to the model row.
     */
    public int getSortDirection( final int row ) {
        return ( (SortedTableModel) this.getModel() ).toViewRow( row );
    }

    /**
     * handle mouse events in detail
     * 
     * @param e
     */
    @Override
    public void mouseClicked( final MouseEvent e ) {

        Settings[] sharedSettings = MainWindow.getSharedSettings();

        // Skip the click that follows a popup trigger
        if ( modified ) {
            modified = false;
            return;
        }
        TableColumnModel colModel = getColumnModel();
        // Find the view column we ought to sort on, sort on it
        int columnModelIndex = colModel.getColumnIndexAtX( e.getX() );

        if ( columnModelIndex == -1 ) {
            return;
        }
        // Convert view column to base model index
        int modelIndex = convertColumnIndexToModel( columnModelIndex );
        // Ignored column?
        Integer modelIndexInt = new Integer( modelIndex );
        if ( ignoredColumns.contains( modelIndexInt ) ) {
            return;
        }
        int columnCount = sortColumns.size();
        for ( int i = 0; i < columnCount; i++ ) {
            SortColumn sortColumn = (SortColumn) sortColumns.elementAt( i );
            if ( sortColumn.getColumnIndex() == modelIndex ) {
                if ( !isMultiSelectEvent( e ) && ( columnCount != 1 ) ) {
                    clearSortColumns();
                    sortColumn.setDirection( 2 );
                    sortColumns.addElement( sortColumn );
                }
                if ( sortColumn.getDirection() == 1 ) {
                    sortColumn.setDirection( 2 );
                    if ( sharedSettings == null ) {
                        sortColumn.setDirection( 1 );
                    }
                } else {
                    sortColumn.setDirection( 1 );
                }
                applySort();
                return;
            }
            if ( sharedSettings == null ) {
                break;
            }
        }

        if ( isMultiSelectEvent( e ) ) {
            SortColumn sortColumn = new SortColumn( modelIndex );
            sortColumns.addElement( sortColumn );
        } else {
            clearSortColumns();
            SortColumn sortColumn = new SortColumn( modelIndex );
            sortColumns.addElement( sortColumn );
        }

        applySort();
    }

    @Override
    public void mousePressed( final MouseEvent e ) {
        modified = false;
        if ( e.isPopupTrigger() ) {
            modified = true;
        }
    }

    @Override
    public void mouseReleased( final MouseEvent e ) {
        if ( e.isPopupTrigger() ) {
            modified = true;
        }
    }

    @Override
    public void mouseEntered( final MouseEvent e ) {
    }

    @Override
    public void mouseExited( final MouseEvent e ) {
    }

    /**
     * Returns whether the specified mouse event should trigger the requested
     * multiselection of an item.
     * 
     * Platform 3 uses the meta key, the others use CTRL.
     */
    protected boolean isMultiSelectEvent( MouseEvent mouseEvent ) {
        if ( helper.getMode() == 3 ) {
            return mouseEvent.isMetaDown();
        } else {
            return mouseEvent.isControlDown();
        }
    }

    private static final String[] strings;

    // Decode the string table: two blocks of length-prefixed segments
    static {
        String[] decoded = new String[8];
        int count = 0;
        String encoded = "";
        char segmentLength = '\u000e';
        int position = -1;
        int mask = 116;
        boolean lastBlock = false;
        while ( true ) {
            position++;
            char[] chars = encoded.substring( position, position + segmentLength ).toCharArray();
            int index = 0;
            do {
                int key;
                switch ( index % 7 ) {
                case 0: key = 62; break;
                case 1: key = 13; break;
                case 2: key = 80; break;
                case 3: key = 81; break;
                case 4: key = 119; break;
                case 5: key = 101; break;
                default: key = 14;
                }
                chars[ index ] = (char) ( chars[ index ] ^ ( mask ^ key ) );
                index++;
            } while ( index < chars.length );
            decoded[ count++ ] = new String( chars ).intern();
            position += segmentLength;
            if ( position < encoded.length() ) {
                segmentLength = encoded.charAt( position );
                continue;
            }
            if ( lastBlock ) {
                break;
            }
            encoded = "";
            segmentLength = '\u000e';
            position = -1;
            mask = 91;
            lastBlock = true;
        }
        strings = decoded;
    }

}
