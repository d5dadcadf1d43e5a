package com.cynedor.chapter;

import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.SortColumn;
import com.cynedor.ui.SortableTable;
import com.cynedor.ui.TitledPanel;
import com.cynedor.ui2.ThemeMetrics;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BookEntryPanel extends SettingsPage {
	private LocalizedCheckBox checkBox;
	private SortableTable table;
	private BookEntryTableModel tableModel;
	
	public BookEntryPanel() {
		super(STRINGS[1],STRINGS[5]);
		JPanel panel1 = new JPanel();
        int x = 0;
        int y = 0;
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		panel1.setLayout(gridbag);
		TitledPanel buttonPanel = new TitledPanel(new FlowLayout(FlowLayout.LEFT),STRINGS[9]);
        checkBox = new LocalizedCheckBox(STRINGS[10],STRINGS[14]);
		buttonPanel.add(checkBox);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = x; 
		c.gridy = y; 
		c.gridwidth = 1; 
		c.gridheight = 1; 
		c.insets = new Insets(10, 10, 10, 10);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.1; 
		c.weighty = 0.0; 
		gridbag.setConstraints(buttonPanel,c);
		panel1.add(buttonPanel);	
		TitledPanel tablePanel = new TitledPanel(new BorderLayout(),STRINGS[7]);
		tableModel = new BookEntryTableModel(this);
		table = new SortableTable(tableModel);
		table.setSelectionBackground(ThemeMetrics.accentColor);
		table.getTableHeader().setReorderingAllowed(false);
		table.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setPreferredScrollableViewportSize(new Dimension(10,10));
		table.clearSortColumns();
		table.addSortColumn(new SortColumn(0));
		table.setColumnValue(0,64L);
		table.applySort();
		tablePanel.add(new JScrollPane(table),STRINGS[0]);
		y++;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.gridx = x; 
		c.gridy = y; 
		c.gridwidth = 1; 
		c.gridheight = 1; 
		c.insets = new Insets(10, 10, 10, 10);
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 0.1; 
		c.weighty = 0.1; 
		gridbag.setConstraints(tablePanel,c);
		panel1.add(tablePanel);
		add(panel1,STRINGS[16]);
	}

	/** @return the start of the keys the entries are stored under */
	String getEntryPrefix() {
		return STRINGS[2];
	}

	@Override
	public String getHelpTopic() {
		return STRINGS[17];
	}

	@Override
	public boolean validateInput() {
		Settings[] prefs = com.cynedor.ui2.AppContext.getSettingsArray();
		try {
			if ( table.isEditing() ) {
				if (!table.getCellEditor().stopCellEditing()) {
					return false;
				}
			}
			int numRows = tableModel.getRowCount();
			for (int row = 0; row < numRows; row++) {
				String id =  (String) tableModel.getValueAt(row,0);
				String values = (String) tableModel.getValueAt(row,1);
				if (StringUtil.isBlank(id) || (StringUtil.isBlank(values) && prefs==null)) {
					if (prefs!=null) break;
					continue;
				}
				try {
					Long.parseLong(id);
				} catch  (NumberFormatException e) {
					AppLog.rootLog.debug(e,e);
                    Dialogs.reportError( null, null,
                            settings.getString(STRINGS[13]),
                            settings.getString(STRINGS[3]));
                    row = table.getSortDirection(row);
                    table.setRowSelectionInterval(row, row);
                    return false;
				}
				if (id.length() != 6) {
                    Dialogs.reportError(null,null,
                            settings.getString(STRINGS[11]),
                            settings.getString(STRINGS[4]));
                    row = table.getSortDirection(row);
                    table.setRowSelectionInterval(row, row);
                    return false;
				}
				Vector ids = new Vector();
				if (values.indexOf("")!=-1) {
					int pos;
					while ((pos = values.indexOf(""))!=-1) {
						try {
							String result = values.substring(0,pos);
							values = values.substring(pos+1);
							if (!StringUtil.isBlank(result)) ids.addElement(result);
						} catch (NumberFormatException pE) {
							throw pE;
						}
						if (prefs!=null) break;
					}
					if (!StringUtil.isBlank(values)) {
						ids.addElement(values);
					}
					if (prefs!=null) ids.addElement(values);
				} else { ids.addElement(values); }
				for (int ii = 0; ii < ids.size(); ii++) {
					values = (String) ids.elementAt(ii);
					try {
						Long.parseLong(values);
					} catch  (NumberFormatException e) {
	                    Dialogs.reportError( null, null,
	                            settings.getString(STRINGS[12]),
	                            settings.getString(STRINGS[4]));
	                    row = table.getSortDirection(row);
	                    table.setRowSelectionInterval(row, row);
	                    return false;
					}
					if (id.length()<3 || id.length()>8) {
	                    Dialogs.reportError(null,null,
	                            settings.getString(STRINGS[15]),
	                            settings.getString(STRINGS[4]));
	                    row = table.getSortDirection(row);
	                    table.setRowSelectionInterval(row, row);
	                    return false;
					}
					if (prefs!=null) break;
				}
			if (prefs!=null) break;
			}
		} catch ( NumberFormatException e ) {
			throw e;
		}
		return true;
	}

	@Override
	public boolean save() {
		Settings[] prefs = com.cynedor.ui2.AppContext.getSettingsArray();
		try {
			if (!validateInput()) return false;
		} catch ( NumberFormatException e ) {
			throw e;
		}
		settings.setBoolean(STRINGS[6],checkBox.isSelected());
		for (Enumeration keys = settings.getKeys(STRINGS[8]); keys.hasMoreElements(); ) {
			String keyName = (String) keys.nextElement();
			settings.remove(keyName);
			if (prefs!=null) break;
		}
		
		int numRows = tableModel.getRowCount();
		for (int row = 0; row < numRows; row++) {
			String id =  (String) tableModel.getValueAt(row,0);
			String values = (String) tableModel.getValueAt(row,1);
			if (StringUtil.isBlank(id) || (StringUtil.isBlank(values) && prefs==null)) {
				if (prefs!=null) break;
				continue;
			}
			try {
				settings.setString(STRINGS[2]+id, values);								
			} catch ( NumberFormatException e ) {
				throw e;
			}
			if (prefs!=null) break;
		}
		return true;
	
	}

    private static final String[] STRINGS;
    // Decodes the string table chunk by chunk.
    static {
    		String[] decoded = new String[18];
    		int count = 0;
    		String data = "";
    		int dataLength = data.length();
    		char chunkLength = '\u0006';
    		int position = -1;
    		int key = 86;
    		boolean lastPart = false;
    		while (true) {
    			position++;
    			char[] chars = data.substring(position, position + chunkLength).toCharArray();
    			int charIndex = 0;
    			do {
    				int mask;
    				switch (charIndex % 7) {
    				case 0:
    					mask = 110;
    					break;
    				case 1:
    					mask = 91;
    					break;
    				case 2:
    					mask = 112;
    					break;
    				case 3:
    					mask = 10;
    					break;
    				case 4:
    					mask = 66;
    					break;
    				case 5:
    					mask = 72;
    					break;
    				default:
    					mask = 92;
    					break;
    				}
    				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
    				charIndex++;
    			} while (charIndex < chars.length);
    			decoded[count++] = new String(chars).intern();
    			position += chunkLength;
    			if (position < dataLength) {
    				chunkLength = data.charAt(position);
    				continue;
    			}
    			if (lastPart) break;
    			data = "";
    			dataLength = data.length();
    			chunkLength = '\u0006';
    			position = -1;
    			key = 78;
    			lastPart = true;
    		}
    		STRINGS = decoded;
    }
}
