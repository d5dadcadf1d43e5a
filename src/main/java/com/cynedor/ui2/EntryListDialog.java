package com.cynedor.ui2;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.cynedor.help.HelpManager;
import com.cynedor.lookup.Database;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.BaseDialog;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.EntryList;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

public class EntryListDialog 
extends ButtonDialog 
implements ActionListener, DocumentListener, ListSelectionListener, PopupMenuListener {
    protected EntryStore store;
    protected Database database;
    protected String tableName;
    protected String selectedTitle;
    protected String keyColumn;
    protected JPanel panel3;
    protected EntryList entryList;
    protected DefaultComboBoxModel listModel;
    protected Vector entries;
    protected ContextTextField titleField;
    protected JMenuItem titleMenuItemOne;
    protected JMenuItem titleMenuItemTwo;
    protected ContextTextField sortNameField;
    protected JMenuItem sortNameMenuItemOne;
    protected JMenuItem sortNameMenuItemTwo;
    protected ContextTextField idField;
    protected ActionButton addButton;
    protected ActionButton updateButton;
    protected ActionButton deleteButton;
    protected ActionButton removeButton;
    protected ActionButton clearButton;
    protected boolean modified;

    // encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[76];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int chunkLength = '\u0011';
        int position = -1;
        int key = 57;
        boolean lastPart = false;
        while (true) {
            position++;
            decoded[count++] = decode(data.substring(position, position + chunkLength), key);
            position += chunkLength;
            if (position < dataLength) {
                // each chunk is preceded by its length
                chunkLength = data.charAt(position);
            } else if (lastPart) {
                break;
            } else {
                lastPart = true;
                data = "";
                dataLength = data.length();
                chunkLength = '\u0003';
                position = -1;
                key = 11;
            }
        }
        STRINGS = decoded;
    }

    private static String decode( final String chunk, final int key) {
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 55;
                    break;
                case 3:
                    mask = 32;
                    break;
                case 4:
                    mask = 72;
                    break;
                case 5:
                    mask = 34;
                    break;
                default:
                    mask = 47;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public EntryListDialog( final MainWindow parent, final EntryStore store, final String selectedTitle) {
        super( parent, Settings.getInstance().getString(STRINGS[68]), true);
        this.store = store;
        this.database = EntryStore.getDirectory();
        this.selectedTitle = selectedTitle;
        this.tableName = store.getTableName();
        this.keyColumn = this.store.getSuppressed();
        this.listModel = store.getConnected();
        AppLog.rootLog.debug(STRINGS[60] + tableName);
        buildLayout();
    }

    public EntryListDialog( final BaseDialog parent, final EntryStore store, final String selectedTitle) {
        super( parent, Settings.getInstance().getString(STRINGS[3]), true);
        this.store = store;
        this.database = EntryStore.getDirectory();
        this.selectedTitle = selectedTitle;
        this.tableName = store.getTableName();
        this.keyColumn = this.store.getSuppressed();
        this.listModel = store.getConnected();
        AppLog.rootLog.debug(STRINGS[44] + tableName);
        buildLayout();
    }
        
	private void buildLayout() {
        centerOnScreen(500, 400);

        GridBagLayout           gridbag = new GridBagLayout();
        GridBagConstraints      c = new GridBagConstraints();


        panel3 = new JPanel( gridbag);
        
        int x, y;
        LocalizedLabel label3 = null;
        
        x = 0;
        y = 0;
        
        //--------------------------------------------------------------------
        // row 0: title label across the whole width
        //--------------------------------------------------------------------
        label3 = new LocalizedLabel( store.getName(), 0);
        label3.setFont( label3.getFont().deriveFont( Font.BOLD));
        label3.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder( 2, 0, 2, 0)));
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER; // single col - new row - go south
        c.gridheight = 1; // single row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.weighty = 0.0;
        c.insets = new Insets( 5, 10, 5, 10);
        gridbag.setConstraints( label3, c);
        panel3.add( label3);

        //--------------------------------------------------------------------
        // row 1: entry list in the first column, down to the bottom
        //--------------------------------------------------------------------
        y += 1;
        x = 0;
        
        entryList = new EntryList();
        entryList.addListSelectionListener( this);
        
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = 1;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 0.1;
        c.weighty = 0.1;
        c.insets = new Insets( 2, 10, 2, 0);
        JScrollPane jsp = new JScrollPane( entryList);
        gridbag.setConstraints( jsp, c);
        panel3.add( jsp);
        x += 1;
                      
		//--------------------------------------------------------------------
		// second column: title, sort name, id and buttons
		//--------------------------------------------------------------------
        
        titleField = new ContextTextField();
        titleField.getDocument().addDocumentListener( this);
        titleField.addPopupSeparator();
        titleMenuItemOne = titleField.addPopupItem( STRINGS[53], this);
        titleMenuItemTwo = titleField.addPopupItem( STRINGS[12], this);
        titleField.getPopupMenu().addPopupMenuListener( this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER; // single col - new row
        c.gridheight = 1; // single row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.weighty = 0.0;
        c.insets = new Insets( 2, 10, 2, 10);
        gridbag.setConstraints( titleField, c);
        panel3.add( titleField);

        y += 1;
        x = 1;

        sortNameField = new ContextTextField();
        sortNameField.getDocument().addDocumentListener( this);
        sortNameField.addPopupSeparator();
        sortNameMenuItemOne = sortNameField.addPopupItem( STRINGS[52], this);
        sortNameMenuItemTwo = sortNameField.addPopupItem( STRINGS[58], this);
        sortNameField.getPopupMenu().addPopupMenuListener( this);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER; // single col - new row
        c.gridheight = 1; // single row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.weighty = 0.0;
        c.insets = new Insets( 2, 10, 2, 10);
        gridbag.setConstraints( sortNameField, c);
        panel3.add( sortNameField);

        y += 1;
        x = 1;
        
        // the id field is laid out but not added to the panel
        idField = new ContextTextField();
        idField.setEnabled( false);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = GridBagConstraints.REMAINDER; // single col - new row
        c.gridheight = 1; // single row
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.1;
        c.weighty = 0.0;
        c.insets = new Insets( 2, 10, 2, 10);
        gridbag.setConstraints( idField, c);

        y += 1;
        x = 1;
        
        JPanel buttonPanel = new JPanel( new GridLayout( 5, 1));
        addButton = new ActionButton( STRINGS[29]);
        addButton.setEnabled( false);
        addButton.addActionListener( this);
        buttonPanel.add( addButton);
        //
        updateButton = new ActionButton( STRINGS[20]);
        updateButton.setEnabled( false);
        updateButton.addActionListener( this);
        buttonPanel.add( updateButton);
        //
        deleteButton = new ActionButton( STRINGS[28]);
        deleteButton.setEnabled( false);
        deleteButton.addActionListener( this);
        buttonPanel.add( deleteButton);
        //
        removeButton = new ActionButton( STRINGS[10]);
        removeButton.setEnabled( false);
        removeButton.addActionListener( this);
        buttonPanel.add( removeButton);
        //
        clearButton = new ActionButton( STRINGS[8]);
        clearButton.setEnabled( false);
        clearButton.addActionListener( this);
        buttonPanel.add( clearButton);
        
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = 1;
        c.gridheight = 1; // 1 row
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.insets = new Insets( 2, 10, 2, 10);
        gridbag.setConstraints( buttonPanel, c);
        panel3.add( buttonPanel);
        
		//--------------------------------------------------------------------
		// add this panel
		//--------------------------------------------------------------------
        getContentPane().add( panel3, STRINGS[57]);
        okButton.addActionListener( this);
        //
        helpButton.addActionListener( this);
        cancelButton.addActionListener( this);
		refreshButtons();

		//--------------------------------------------------------------------
		// connect action listeners
		//--------------------------------------------------------------------
        detailsButton.addActionListener( this);
        detailsButton.setEnabled( false);
        
		reload();
        modified = false;
	}
    
    /**
     * Create a CancellableTask to load the list of valid entries and update the display.
     */
    public void reload() {
        // create the internal task
        final CancellableTask task = new ReloadTask( this);
        //
        AppLog.rootLog.debug( STRINGS[40] + listModel.getSize() + STRINGS[33]);
        setBusy( true);
        // and start async task
        task.start();
    }

    public void refresh() {
        save( true);
    }
    
    /**
     * Write the entries of the list to the database and delete the stored
     * entries that are no longer listed; optionally reload the list and
     * try to select the item that was selected before.
     * 
     * @param runReloadAfter
     */
    public void save( boolean runReloadAfter) {
        Object selected = entryList.getSelectedValue();
        long selectId = -1L;
        if ( selected instanceof SortableName) {
            SortableName sort = (SortableName)store.longToString( ((SortableName)selected).getItemId());
            if ( sort != null)
                selectId = sort.getItemId();
        }
        //
        String name;
        String sortname;
        Statement statement = null;
        
        try {
        	statement = database.createStatement();
        } catch ( final SQLException error) {
        	AppLog.rootLog.debug( error, error);
        }
        
        int size = entries.size();
        for ( int i=0; i<size; i++) {
            SortableName entry = (SortableName)entries.elementAt( i);
            //
            long id = entry.getItemId();
            name = Database.escape( entry.getName());
            sortname = Database.escape( entry.getSortName());
            //
	        if ( entry.isAutoSort()) {
	            final int suffixStart = name.lastIndexOf( STRINGS[16]);
	            if ( suffixStart != -1)
	                name = name.substring( 0, suffixStart).trim();
	        } else {
	            final int suffixStart = sortname.lastIndexOf( STRINGS[48]);
	            if ( suffixStart != -1)
	                sortname = sortname.substring( 0, suffixStart).trim();
	        }
	        if ( StringUtil.isBlank( sortname))
	        	sortname = Database.escape( EntryStore.toSortName( name));
	         
	        //
            if ( this.store.longToString( id) == null) {
        		AppLog.rootLog.debug( STRINGS[7] + entry.getName() + STRINGS[55] + entry.getSortName());
        		try {
        			String sql = STRINGS[11] + tableName + STRINGS[5] + keyColumn + STRINGS[17] + name + STRINGS[18];
        			ResultSet rs = database.executeQuery( statement, sql);
        			if ( !rs.next()) {
					sql = STRINGS[9] + tableName + STRINGS[48] + STRINGS[49] + STRINGS[6] + STRINGS[56] + STRINGS[39]
					      + STRINGS[19] + STRINGS[47] + name + STRINGS[70] + sortname + STRINGS[42]
					      + ReaderDatabase.sqlBoolean(false) + STRINGS[62];

					database.executeUpdate2( statement, sql);
                    entry.setItemId( database.getGeneratedKey( statement));
                } else {
        		    // already stored: take over the key of the existing row
                    entry.setItemId( rs.getLong( STRINGS[22]));
                }
    		} catch ( final SQLException error) {
                AppLog.rootLog.debug( error, error);
            }
            } else {
                // update info
        		AppLog.rootLog.debug( STRINGS[4] + entry.getLabel());
        		try {
        			final String sql = STRINGS[30] + tableName 
        					+ STRINGS[45] + STRINGS[63] + STRINGS[75] + name + STRINGS[27]
        					+ STRINGS[43] + STRINGS[75] + sortname + STRINGS[23]
        					+ STRINGS[71] + STRINGS[36] + id + STRINGS[41];
					database.executeUpdate2( statement, sql);
                } catch ( final SQLException error) {
                    AppLog.rootLog.debug( error, error);
                }
            }
        }
        
        //
        // delete all from database that no longer exist in our list
        //
        int entryCount = entries.size();
        Hashtable entryHash = new Hashtable( entryCount);
        for ( int i=0; i<entryCount; i++) {
            SortableName entry = (SortableName)entries.elementAt( i);
            entryHash.put( entry.getItemId(), entry);
        }
        entryCount = listModel.getSize();
        for ( int i=0; i<entryCount; i++) {
            SortableName entry = (SortableName)listModel.getElementAt( i);
            Object existing = entryHash.get( entry.getItemId());
            if ( existing == null) {
                AppLog.rootLog.debug( STRINGS[46] + entry.getLabel());
        		String sql = STRINGS[50] + tableName + STRINGS[37] + STRINGS[71] + STRINGS[51] + entry.getItemIdText() + "";
        		try {
					database.executeUpdate2( statement, sql);
                } catch ( final SQLException error) {
                    AppLog.rootLog.debug( error, error);
                }
            }
        }

        //
        // close that stuff
    	try {
        	statement.close();
        } catch ( final SQLException error) {
        	AppLog.rootLog.debug( error, error);
        }
 
        // rebuild the entire list to get order correct, and restore selection status
        if ( runReloadAfter) {
            store.rotateHistory();
            listModel = store.getConnected();
				selectedTitle = null;
				if ( selectId != -1L) {
				    SortableName found = (SortableName)store.longToString( selectId);
				    if ( found != null)
				        selectedTitle = found.getLabel();
				}
            reload();
        }
        
        Database.setSuppressed( true);
        modified = false;
        detailsButton.setEnabled( false);
    }
	private void addEntry() {
        // get info from user's typing
        String suggestedTitle = null;
        if ( resources.getBoolean( STRINGS[24], true)) {
            suggestedTitle = titleField.getText();
        } else {
            suggestedTitle = sortNameField.getText();
        }
        if ( StringUtil.isBlank( suggestedTitle)) {
            Dialogs.reportError( this, null,
                    resources.getString(STRINGS[72]),
                    resources.getString(STRINGS[65]));
            titleField.requestFocus();
            return;
        }
        suggestedTitle = suggestedTitle.trim();
        String suggestedSortName = sortNameField.getText();
        if ( StringUtil.isBlank( suggestedSortName))
        	suggestedSortName = EntryStore.toSortName( suggestedTitle);
        suggestedSortName = suggestedSortName.trim();
        //
        // check for duplicates
        //
        Object[] args = new Object[]{ suggestedTitle};
        if ( isDuplicate( -2L, suggestedTitle)) {
            Dialogs.reportError( this, null,
                    resources.formatMessage(STRINGS[66], args),
                    resources.getString(STRINGS[65]));
            titleField.requestFocus();
            return;
        }

        if ( new SortableName( -1L, suggestedTitle, suggestedSortName).isAutoSort()) {
            // set title value
            suggestedTitle = suggestedTitle + STRINGS[69];
         } else {
            // set sortname value
            suggestedSortName = suggestedSortName + STRINGS[13];
        }
        //
        SortableName added = new SortableName( -1L, suggestedTitle, suggestedSortName);
        entries.addElement( added);
        // 
        Collections.sort( entries);
        entryList.setListData( entries);
        
        // select the added entry
        entryList.setSelectedValue( added, true);
        //
        modified = true;
        detailsButton.setEnabled( true);
	}
	/**
	 * update the selected item in the list
	 */
	private void updateEntry() {
        Object[] selected = entryList.getSelectedValues();
        int selectedIndex = entryList.getSelectedIndex();
        if ( selected.length != 1) {
            return;
        }
        
        // get info from selected item
        SortableName selectedName = (SortableName)selected[ 0];
        String selectedTitle = null;
        selectedTitle = titleField.getText();
        String selectedSortName = sortNameField.getText();
        if ( StringUtil.isBlank( selectedSortName)) {
        		selectedSortName = EntryStore.toSortName( selectedTitle);
        }
        Object[] args;
        if ( StringUtil.isBlank( selectedTitle)) {
            Dialogs.reportError( this, null,
                    resources.getString(STRINGS[21]),
                    resources.getString(STRINGS[65]));
            titleField.requestFocus();
            return;
        }
        selectedTitle = selectedTitle.trim();
        selectedSortName = selectedSortName.trim();
        //
        // check for duplicates
        //
        args = new Object[]{ selectedTitle};
        if ( isDuplicate( selectedName.getItemId(), selectedTitle)) {
			Dialogs.reportError( this, null,
                    resources.formatMessage(STRINGS[38], args),
                    resources.getString(STRINGS[65]));
            titleField.requestFocus();
            return;
        }

        // keep the suffix the entry had before
        String altText = null;
        if ( selectedName.isAutoSort())
            altText = selectedName.getName();
        else
            altText = selectedName.getSortName();
        //
        int suffixStart = altText.lastIndexOf( STRINGS[48]);
        String suffix = STRINGS[74];
        if ( suffixStart != -1)
            suffix = altText.substring( suffixStart).trim();
        //
        if ( selectedName.isAutoSort()) {
            // set title value
            selectedTitle = selectedTitle + " " + suffix;
         } else {
            // set sortname value
            selectedSortName = selectedSortName + " " + suffix;
        }
        
        //
        selectedName.setName( selectedTitle);
        selectedName.setSortName( selectedSortName);
        entries.setElementAt( selectedName, selectedIndex);
        // 
        Collections.sort( entries);
        entryList.setListData( entries);
        
        // select the updated entry
        entryList.setSelectedValue( selectedName, true);
        
        //
        modified = true;
        detailsButton.setEnabled( true);
	}
    /**
     * delete the items selected in the list
     */
    private void deleteEntries() {
        // get info from user's typing
        String typedName = titleField.getText();
        if ( StringUtil.isBlank( typedName))
            return;
        // get the ID in case we know it
        String stringID = idField.getText();
        Long id = null;
        try {
        		id = Long.decode( stringID);
        } catch ( final NumberFormatException error) {
			error.printStackTrace();
			return;
        }
        Object[] selected = entryList.getSelectedValues();
        //
        typedName = typedName.trim();
        Object[] args = new Object[]{ typedName};
        if ( !Dialogs.confirmOkCancel( this,
                resources.formatMessage(STRINGS[2], args),
                resources.getString(STRINGS[1])))
            return;
        // create the internal task
        final CancellableTask task = new DeleteTask( this, selected);
        //
        AppLog.rootLog.debug( STRINGS[26]);
        setBusy( true);
        task.setPayload( id);
        // and start async task
        task.start();
    }
	/**
	 * remove the items selected in the list
	 */
	private void removeSelected() {
        Object[] selected = entryList.getSelectedValues();
        int selectedIndex = entryList.getSelectedIndex();
        if ( selected.length == 0) {
            return;
        }
        //
        for ( int i=0; i<selected.length; i++) {
            if ( !entries.remove( selected[ i])) {
                Object[] args = new Object[]{ ((SortableName)selected[ i]).getLabel()};
                Dialogs.reportError( this, null,
                        resources.formatMessage(STRINGS[25], args),
                        resources.getString(STRINGS[0]));
                        return;
            }
        }
        entryList.setListData( entries);
        
        // select the entry at the old index, or the last one if that is gone
        int size = entryList.getModel().getSize();
        if ( selectedIndex < size)
            entryList.setSelectedIndex( selectedIndex);
        else if ( size > 0)
            entryList.setSelectedIndex( size - 1);
        modified = true;
        detailsButton.setEnabled( true);
	}
    /**
     * Remove the entries whose display name ends with a fixed marker and
     * report how many were removed.
     */
    private void removeMatching() {
		int count = 0;
		for ( int i=0; i<entries.size(); i++) {
			SortableName entry = (SortableName)entries.elementAt( i);
			String name = entry.getLabel();
			if ( name.endsWith( STRINGS[73])) {
				entries.removeElementAt( i);
            count++;
            i--;
			}
		}
        entryList.setListData( entries);
        
        int newsize = entryList.getModel().getSize();
        if ( newsize > 0) {
            entryList.setSelectedIndex( 0);
        } else {
        		titleField.setText( "");
            sortNameField.setText( "");
            idField.setText( "");
        }

        //
		if ( count > 0) {
			modified = true;
			detailsButton.setEnabled( true);
		}

        Object[] args = new Object[]{ new Integer( count)};
        Dialogs.showInformation( this, null, resources.formatMessage(STRINGS[54], args), resources.getString(STRINGS[14]));
    }

    private boolean isDuplicate( final long id, final String name) {
        final int size = entries.size();
        for ( int i=0; i<size; i++) {
            SortableName entry = (SortableName)entries.elementAt( i);
            String value = entry.getLabel();
            int suffixStart = value.lastIndexOf( STRINGS[48]);
            if ( suffixStart != -1)
                value = value.substring( 0, suffixStart).trim();
            if ( ( id == entry.getItemId()) || !value.equalsIgnoreCase( name))
                continue;
            return true;
        }
        return false;
    }
    
	public void deriveSortName() {
		String title = titleField.getText();
		if ( StringUtil.isBlank( title))
			return;
		title = title.trim();
		
		int separator = title.indexOf( "");
		if ( separator != -1) {
		    sortNameField.setText( title);
		    return;
		}
	    
        String contains = title.toLowerCase();
		
		if ( contains.startsWith( STRINGS[31])) {
		    sortNameField.setText( title.substring( 4) + STRINGS[32]);
		    return;
		}
        if ( contains.startsWith( STRINGS[64])) {
            sortNameField.setText( title.substring( 2) + STRINGS[59]);
            return;
        }
        

        // move the last word to the front
        int lastSpace = title.lastIndexOf( " ");
		if ( lastSpace == -1) {
		    // single word: use it as it is
		    sortNameField.setText( title);
		    return;
		}
		sortNameField.setText( title.substring( lastSpace + 1).trim() + STRINGS[39] + title.substring( 0, lastSpace).trim());
		return;
	}

	public void copyTitleToSortName() {
		String title = titleField.getText();
		if ( StringUtil.isBlank( title))
			return;
		title = title.trim();
		sortNameField.setText( title);
	}
	
	public void deriveTitle() {
		String sortName = sortNameField.getText();
		if ( StringUtil.isBlank( sortName))
			return;
		sortName = sortName.trim();
		
		int separator = sortName.indexOf( "");
		if (separator == -1) {
		    titleField.setText( sortName);
		    return;
		}
		titleField.setText( sortName.substring( separator + 1).trim() + " " + sortName.substring( 0, separator).trim());
		return;
	}

	public void copySortNameToTitle() {
		String sortname = sortNameField.getText();
		if ( StringUtil.isBlank( sortname))
			return;
		sortname = sortname.trim();
		
		// just put it in title field
		titleField.setText( sortname);
		return;
	}
	
    @Override
    public void actionPerformed( final ActionEvent event) {
        Component source = (Component)event.getSource();
            
        if ( source == titleMenuItemOne) {
            deriveTitle();
            return;
        }
        if ( source == titleMenuItemTwo) {
            copySortNameToTitle();
        	return;
        }
        if ( source == sortNameMenuItemOne) {
            deriveSortName();
            return;
        }
        if ( source == sortNameMenuItemTwo) {
            copyTitleToSortName();
            return;
        }
        if ( source == addButton) {
            addEntry();
            return;
        }
        if ( source == updateButton) {
            updateEntry();
            return;
        }
        if ( source == removeButton) {
            removeSelected();
            return;
        }
        if ( source == deleteButton) {
            deleteEntries();
            return;
        }
        if ( source == clearButton) {
			removeMatching();
			return;
        }
        if ( source == okButton) {
            hidden = true;
        if ( !modified) {
                dispose();
                return;
            }
            // create the internal task
            final CancellableTask task = new SaveAndCloseTask( this);
            //
            AppLog.rootLog.debug( STRINGS[35]);
            setBusy( true);
            // and start async task
            task.start();
            return;
        }
        if ( source == detailsButton) {
            if ( !modified) {
                return;
            }
            // create the internal task
            final CancellableTask task = new ApplyTask( this);
            //
            AppLog.rootLog.debug( STRINGS[34]);
            setBusy( true);
            // and start async task
            task.start();
            return;
        }
        if ( source == helpButton) {
            if ( modified) {
                Object[] args = new Object[]{ store.getName()};
                boolean closeNow = Dialogs.confirmYesNo( this,
                        resources.formatMessage(STRINGS[61], args),
                        resources.getString(STRINGS[67]));
                if ( !closeNow)
                    return;
            }
            dispose();
            return;
        }
        if ( source == cancelButton) {
            HelpManager.launchViewTopic( this, STRINGS[15]);
            return;
        }
    }
    
   @Override
   public void valueChanged( final ListSelectionEvent event) {
       if ( event.getValueIsAdjusting())
           return;
       //
       if ( entryList.getModel().getSize() == 0) {
           if ( StringUtil.isBlank( titleField.getText()))
               addButton.setEnabled( false);
           else
               addButton.setEnabled( true);
           // 
           updateButton.setEnabled( false);
           deleteButton.setEnabled( false);
           removeButton.setEnabled( false);
           clearButton.setEnabled( false);
           //
           return;
       }
       
       //
       Object[] selected = entryList.getSelectedValues();
       switch ( selected.length) {
           case 0:
               titleField.setText( "");
               titleField.setEnabled( true);
               sortNameField.setText( "");
               sortNameField.setEnabled( true);
               idField.setText( "");
               //
               removeButton.setEnabled( false);
               deleteButton.setEnabled( false);
               clearButton.setEnabled( true);
               //
               return;
           case 1:
               SortableName name = (SortableName)selected[ 0];
               if ( name != null) {
                   if ( titleField != null) {
                       String title = name.getName();
                       if ( name.isAutoSort()) {
                           final int suffixStart = title.lastIndexOf( "");
                           if ( suffixStart != -1)
                               title = title.substring( 0, suffixStart).trim();
                       }
                       titleField.setText( title);
                   }
                   if ( sortNameField != null) {
                       String sortName = name.getSortName();
                       if ( !name.isAutoSort()) {
                           final int suffixStart = sortName.lastIndexOf( "");
                           if ( suffixStart != -1)
                               sortName = sortName.substring( 0, suffixStart).trim();
                       }
                       sortNameField.setText( sortName);
                   }
                   idField.setText( name.getItemIdText());
               }
               // update buttons
               titleField.setEnabled( true);
               sortNameField.setEnabled( true);
               removeButton.setEnabled( true);
               deleteButton.setEnabled( false);
               clearButton.setEnabled( true);
               //
               // update focus
               titleField.requestFocus();
               //
               return;
           default:
               addButton.setEnabled( false);
               updateButton.setEnabled( false);
               //
               removeButton.setEnabled( true);
               deleteButton.setEnabled( false);
               //
               clearButton.setEnabled( true);
               //
               if ( StringUtil.isBlank( titleField.getText()))
                   return;
               // DELETE is only enabled if a title is entered
               deleteButton.setEnabled( true);
       }
       
   }
    @Override
    public void changedUpdate( final DocumentEvent event) {
      updateButtonStates();
    }

    @Override
    public void insertUpdate( final DocumentEvent event) {
        updateButtonStates();
    }

    @Override
    public void removeUpdate( final DocumentEvent event) {
        updateButtonStates();
     }
    private void updateButtonStates() {
       boolean enableUpdate = true;
       boolean enableDelete = true;
       String name = titleField.getText();
       if ( StringUtil.isBlank( name)) {
           enableUpdate = false;
           enableDelete = false;
       }
       addButton.setEnabled( enableUpdate);
       deleteButton.setEnabled( enableDelete);
       int index = entryList.getSelectedIndex();
       if ( index == -1)
           enableUpdate = false;
       updateButton.setEnabled( enableUpdate);
   }

    @Override
    public void popupMenuCanceled( final PopupMenuEvent event) {
    }

    @Override
    public void popupMenuWillBecomeInvisible( PopupMenuEvent e) {
    }

    @Override
    public void popupMenuWillBecomeVisible( PopupMenuEvent e) {
        if ( StringUtil.isBlank( titleField.getText())) {
            sortNameMenuItemOne.setEnabled( false);
            sortNameMenuItemTwo.setEnabled( false);
            return;
        }
        sortNameMenuItemOne.setEnabled( true);
        sortNameMenuItemTwo.setEnabled( true);
    }

    // access for the background tasks
    static Settings getResources() {
        return resources;
    }

    static Settings getTaskResources() {
        return resources;
    }

	static ActionButton getDetailsButton( final EntryListDialog dialog) {
		return dialog.detailsButton;
	}
 
}
