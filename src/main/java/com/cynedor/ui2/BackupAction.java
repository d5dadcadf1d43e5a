package com.cynedor.ui2;

import com.cynedor.ui.EnhancedTable;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.Settings;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class BackupAction extends SettingsPage {
	private EnhancedTable table;
	private BackupTableModel model;

	public BackupAction() {
		super( strings[4], strings[6]);
		JPanel subPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		subPanel.setLayout( layout);

		JPanel tablePanel = new JPanel( new BorderLayout());
		model = new BackupTableModel(this);
		table = new EnhancedTable( model);
		table.setSelectionBackground( ThemeMetrics.accentColor);
		table.getTableHeader().setReorderingAllowed( false);
		table.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getColumnModel().getColumn( 0).setPreferredWidth( 75);
		table.getColumnModel().getColumn( 1).setCellEditor( new DefaultCellEditor( new ValidatedComboBox( Settings.getInstance().getStringArray( strings[3]))));
		JScrollPane scrollPane = new JScrollPane( table);

		tablePanel.add( scrollPane, strings[1]);

		int row=0, column=0;
		row++;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridx=column;
		constraints.gridy=row;
		constraints.gridwidth=1;
		constraints.gridheight=1;
		constraints.insets = new Insets( 25, 10, 10, 10);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx=.1;
		constraints.weighty=.1;
		layout.setConstraints( tablePanel, constraints);
		subPanel.add( tablePanel);

		add( subPanel, strings[5]);
	}

	/** @return the prefix of the keys that the table shows */
	static String getKeyPrefix() {
		return strings[0];
	}

	@Override
	public String getHelpTopic() {
		return strings[2];
	}
	@Override
	public boolean validateInput() {
		if ( table.isEditing()) {
			TableCellEditor tableCellEditor = table.getCellEditor();
			if ( !tableCellEditor.stopCellEditing())
				return false;
		}
		return true;
	}
	@Override
	public boolean save() {
		Settings[] settings = AppContext.getSettingsArray();
		if ( !validateInput())
			return false;

		int rowCount = model.getRowCount(), i=0;
		while ( i<rowCount) {
			String key = (String)model.getValueAt( i, 0);
			String value = (String)model.getValueAt( i, 1);
			Settings.getInstance().setString( strings[0]+key, value);
			i++;
			if ( settings != null)
				break;
		}
		return true;
	}
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char segmentLength = '\u000b';
		int salt = 86;
		int pos = -1;
		boolean lastBlock = false;
		while ( true) {
			pos++;
			char[] chars = packed.substring( pos, pos+segmentLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch ( index % 7) {
				case 0: mask = 91; break;
				case 1: mask = 27; break;
				case 2: mask = 84; break;
				case 3: mask = 102; break;
				case 4: mask = 64; break;
				case 5: mask = 74; break;
				default: mask = 83; break;
				}
				chars[index] = (char)( chars[index] ^ ( salt ^ mask));
				index++;
			} while ( index < chars.length);
			decoded[count++] = new String( chars).intern();
			pos += segmentLength;
			if ( pos < packedLength) {
				segmentLength = packed.charAt( pos);
				continue;
			}
			if ( lastBlock)
				break;
			// the second packed block is decoded with a different salt
			packed = "";
			packedLength = packed.length();
			segmentLength = '\u0006';
			pos = -1;
			salt = 112;
			lastBlock = true;
		}
		strings = decoded;
	}
}
