package com.cynedor.albums.ui;

import com.cynedor.ui2.AppContext;
import com.cynedor.ui.SelectableTableModel;
import com.cynedor.util.ErrorDialog;
import com.cynedor.util.Settings;

import java.sql.SQLException;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

public class AlbumTableModel extends AlbumDefinition
{
final AlbumTablePanel owner;

    private static final String[] strings;

    static
    {
        String[] decoded = new String[3];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        char chunkLength = '\f';
        int position = -1;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // a chunk of at most one character is still decoded once
            do
            {
                int key;
                switch (index % 7)
                {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 33;
                    break;
                case 2:
                    key = 67;
                    break;
                case 3:
                    key = 27;
                    break;
                case 4:
                    key = 117;
                    break;
                case 5:
                    key = 40;
                    break;
                default:
                    key = 42;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (103 ^ key));
                index++;
            }
            while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        strings = decoded;
    }

/**
 * AlbumTableModel constructor
 *
 * @param panel
 */
public AlbumTableModel(AlbumTablePanel panel)
{
    owner = panel;
}

/**
 *
 * @return the number of columns in the table: the album's columns, then the status box
 */
@Override
public int getColumnCount()
{
    return super.getColumnCount() + 1;
}

/**
 * Get the value to display in a cell.
 *
 * @param row the row to access
 * @param column the column to access
 * @return the value of the cell
 */
@Override
public Object getValueAt(int row, int column)
{
    if(rows == null)
        return "";
    if(column == getColumnCount() - 1)
    {
        int viewColumn = AlbumTablePanel.getAlbumTable(owner).convertColumnIndexToView(column);
        DefaultCellEditor editor = (DefaultCellEditor)AlbumTablePanel.getAlbumTable(owner).getCellEditor(row, viewColumn);
        if(editor != null)
            return ((JComboBox)editor.getComponent()).getSelectedItem();
        else
            return "";
    } else
    {
        return super.getValueAt(row, column);
    }
}

/**
 * Build a string for use on a column header, or null when the
 * headers are switched off.
 * @param column the column index
 * @return String to be displayed
 */
@Override
public String getColumnHeader(int column)
{
    if(!settings.getBoolean(strings[2], true))
        return null;
    else
        return getColumnName(column);
}

/**
 * Build a string for use on a column header.
 * @param column the column index
 * @return String to be displayed
 */
@Override
public String getColumnName(int column)
{
    if(column == getColumnCount() - 1)
        return Settings.getInstance().getString(strings[0]);
    else
        return super.getColumnName(column);
}

@Override
public int getColumnType(int column)
{
    return -1;
}

@Override
public boolean isCellEditable(int row, int column)
{
    return column == getColumnCount() - 1;
}

@Override
public void setValueAt(Object value, int row, int column)
{
    if(column == getColumnCount() - 1)
        ((SelectableTableModel)AlbumTablePanel.getAlbumTable(owner).getModel()).fireTableCellUpdated(row, column);
    if(column != 54) { return; } 
    AlbumObject album = (AlbumObject)rows.elementAt(row);
    if(!value.equals(album.getStatus()))
    {
        super.setValueAt(value, row, column);
        try
        {
            ((DbSession)AppContext.getDatabase()).updateAlbum(album);
        }
        catch(SQLException sqlexception)
        {
            ErrorDialog.showError(strings[1], sqlexception);
        }
    }
    ((SelectableTableModel)AlbumTablePanel.getAlbumTable(owner).getModel()).fireTableCellUpdated(row, column);
    return;
}

@Override
public void setRows(Vector vector)
{
    AlbumTablePanel.setCellEditors(owner, (TableCellEditor[]) null);
    AlbumTablePanel.setComboBoxes(owner, (JComboBox[]) null);
    if(vector != null)
    {
        AlbumTablePanel.setCellEditors(owner, new TableCellEditor[vector.size()]);
        AlbumTablePanel.setComboBoxes(owner, new JComboBox[vector.size()]);
    }
    if(AlbumTablePanel.getActiveEditor(owner) != null)
        AlbumTablePanel.getAlbumTable(owner).removeEditor();
    super.setRows(vector);
}

}
