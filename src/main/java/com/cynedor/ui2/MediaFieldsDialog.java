package com.cynedor.ui2;

import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.LookupComboBox;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.DateField;
import com.cynedor.ui.ItemListPanel;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.NumberSpinner;
import com.cynedor.ui.NumberSpinnerModel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.StepSpinnerModel;
import com.cynedor.ui.TextArea;
import com.cynedor.util.AppLog;
import com.cynedor.util.Duration;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MediaFieldsDialog extends SettingsPage implements ActionListener,
		ListSelectionListener {
	private BookCollection owner;

	private MediaObject media;

	private ItemListPanel itemList;

	private JPanel columnPanel;

	private GridBagLayout columnLayout;

	private GridBagConstraints columnConstraints;

	private JComponent editor;

	private LocalizedLabel placeholder;

	private int selectedIndex;

	private LocalizedCheckBox flagBox;
	private LocalizedCheckBox otherBox;

	protected ActionButton actionButton;

	private static final String[] strings;

	static {
		// each chunk is preceded by its length and masked with a per-block key
		String[] decoded = new String[30];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '\u0005';
		int key = 31;
		boolean lastBlock = false;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 4;
					break;
				case 3:
					mask = 87;
					break;
				case 4:
					mask = 11;
					break;
				case 5:
					mask = 58;
					break;
				default:
					mask = 83;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\r';
			key = 53;
			lastBlock = true;
			pos = -1;
		}
		strings = decoded;
	}

	@Override
	public String getHelpTopic() {
		return strings[8];
	}

	@Override
	public boolean save() {
		Settings[] allSettings = AppContext.getSettingsArray();
		if (!validateInput()) return false;
		writeBackValue();
		Vector v = itemList.getItems();

		int r = 0;
		while (r < v.size()) {
			String row = (String) v.elementAt(r);
			String prefix = "";
			int t = row.indexOf(prefix);
			String label = row.substring(0, t);
			row = row.substring(t + 1);
			t = row.indexOf(prefix);
			String attr = row.substring(0, t);
			row = row.substring(t + 1);
			t = row.indexOf(prefix);
			String text = row.substring(0, t);
			row = row.substring(t + 1);
			String flag = row;

			Settings s = this.settings;
			s.setBoolean(strings[9] + attr, flag.equals( strings[0] ));

			if (!StringUtil.isBlank(text)) {
				s.setString(strings[28] + attr, text);
				if (allSettings != null)
					s.remove(strings[28] + attr);
			} else {
				s.remove(strings[28] + attr);
			}

			r++;
			// a settings list ends the loop after the first entry
			if (allSettings != null)
				break;
		}

		Settings s = this.settings;
		s.setBoolean(strings[18], flagBox.isSelected());
		s.setBoolean(strings[11], otherBox.isSelected());

		return true;
	}

	public void reload() {
		Vector v = new Vector();
		String[] columns = AppContext.getDatabase().listColumns( false );
		Settings[] allSettings = AppContext.getSettingsArray();
		int t = columns.length;
		String[] list = new String[t];
		t = 0;
		while (t < columns.length) {
			String column = columns[t];
			String label = settings.getString(strings[16] + column);
			String text = settings.getString(strings[28] + column,
					"");
			String flag;
			if (settings.getString(strings[9] + column, strings[17]).equals(strings[19])) {
				flag = strings[0];
				if (allSettings != null)
					flag = strings[10];
			} else {
				flag = strings[10];
			}
			// override the flag for one fixed column
			if (column.equals(strings[22]))
				flag = strings[29];
			// rows hold label, column, value and flag
			list[t] = label + "" + column + "" + text + ""
					+ flag;

			t++;
			// a settings list ends the loop after the first entry
			if (allSettings != null)
				break;
		}
		// sort by label
		Arrays.sort(list, new RowComparator());
		t = 0;
		while (t < list.length) {
			String item = list[t];
			v.addElement(item);

			t++;
			if (allSettings != null)
				break;
		}
		itemList.setItems(v);
		selectedIndex = -1;
		itemList.setSelectedIndex(0);
		settings.setBoolean(strings[18], false);
		flagBox.setSelected(false);
		settings.setBoolean(strings[11], false);
		otherBox.setSelected(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component c = (Component) e.getSource();
		if (c == actionButton) {
			reload();
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Settings[] allSettings = AppContext.getSettingsArray();
		JComponent c = (JComponent) e.getSource();
		if (c != itemList) return;
		if (e.getValueIsAdjusting()) return;
		writeBackValue();
		selectedIndex = itemList.getSelectedIndex();
		String row = (String) itemList.getItems().elementAt( selectedIndex );
		String prefix = "";
		int t = row.indexOf(prefix);
		String label = row.substring(0, t);
		row = row.substring(t + 1);
		t = row.indexOf(prefix);
		String attr = row.substring(0, t);
		row = row.substring(t + 1);
		t = row.indexOf(prefix);
		String text = row.substring(0, t);
		row = row.substring(t + 1);
		String flag = row;

		AppLog.rootLog.debug(strings[13] + attr);
		// remove existing editor
		columnPanel.removeAll();
		// if the selected column has no attribute, use placeholder
		if (StringUtil.isBlank(attr)) {
			columnLayout.setConstraints(placeholder, columnConstraints);
			columnPanel.add(placeholder);
			validate();
			return;
		}
		// get the editor component for the column
		editor = media.getColumnComponent(attr);
		// if we couldn't get a component, use placeholder
		if (editor == null) {
			columnLayout.setConstraints(placeholder, columnConstraints);
			columnPanel.add(placeholder);
			validate();
			return;
		}
		// without a settings list only the first matching editor type is handled
		update: {
			applyText: {
				if (!StringUtil.isBlank(text))
					break applyText;
				// clear existing component
				if (editor instanceof ContextTextField) {
					( (ContextTextField) editor ).setText( "" );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof TextArea) {
					( (TextArea) editor ).setText( "" );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof LocalizedCheckBox) {
					( (LocalizedCheckBox) editor ).setSelected( false );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof NumberSpinner) {
					SpinnerModel m = ( (NumberSpinner) editor ).getModel();
					resetSpinner: {
						if (m instanceof SpinnerNumberModel) {
							( (NumberSpinner) editor ).setValue( new Integer( 0 ) );
							if (allSettings == null)
								break resetSpinner;
						}
						if (m instanceof NumberSpinnerModel) {
							( (NumberSpinner) editor ).setValue( new Double( 0 ) );
							if (allSettings == null)
								break resetSpinner;
						}
						if (m instanceof StepSpinnerModel)
							( (NumberSpinner) editor )
									.setValue( new Duration( strings[26] ) );
					}
					if (allSettings == null)
						break update;
				}
				if (editor instanceof DateField) {
					( (DateField) editor ).setDate( null );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof EditableLookupComboBox) {
					( (EditableLookupComboBox) editor ).setSelectedIndex( -1 );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof LookupComboBox) {
					( (LookupComboBox) editor ).setSelectedIndex( -1 );
					if (allSettings != null)
						break applyText;
				}
				break update;
			}
			try {
				if (editor instanceof ContextTextField) {
					( (ContextTextField) editor ).setText( text );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof TextArea) {
					( (TextArea) editor ).setText( text );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof LocalizedCheckBox) {
					( (LocalizedCheckBox) editor )
							.setSelected( text
									.equalsIgnoreCase( strings[10] ) );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof NumberSpinner) {
					SpinnerModel m = ( (NumberSpinner) editor ).getModel();
					setSpinner: {
						if (m instanceof SpinnerNumberModel) {
							( (NumberSpinner) editor ).setValue( new Integer(
									text ) );
							if (allSettings == null)
								break setSpinner;
						}
						if (m instanceof NumberSpinnerModel) {
							( (NumberSpinner) editor ).setValue( new Double(
									text ) );
							if (allSettings == null)
								break setSpinner;
						}
						if (m instanceof StepSpinnerModel)
							( (NumberSpinner) editor )
									.setValue( new Duration( text ) );
					}
					if (allSettings == null)
						break update;
				}
				if (editor instanceof DateField) {
					( (DateField) editor ).setDate( StringUtil
							.parseDate( text ) );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof EditableLookupComboBox) {
					( (EditableLookupComboBox) editor ).setSelectedText( text );
					if (allSettings == null)
						break update;
				}
				if (editor instanceof LookupComboBox)
					( (LookupComboBox) editor ).selectByText( text );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// add new component
		columnLayout.setConstraints(editor, columnConstraints);
		columnPanel.add(editor);
		validate();
	}

	private void writeBackValue() {
		Settings[] allSettings = AppContext.getSettingsArray();
		if (selectedIndex == -1) return;
		if (editor == null) return;
		String text = null;
		if (editor instanceof ContextTextField)
			text = ( (ContextTextField) editor ).getText();
		else if (editor instanceof TextArea)
			text = ( (TextArea) editor ).getText();
		else if (editor instanceof LocalizedCheckBox)
			text = "" + ( (LocalizedCheckBox) editor ).isSelected();
		else if (editor instanceof NumberSpinner)
			text = "" + ( (NumberSpinner) editor ).getValue();
		else if (editor instanceof DateField) {
			Date t = ( (DateField) editor ).getDate();
			if (t != null)
				text = DateFormat.getDateInstance( DateFormat.SHORT ).format( t );
		} else if (editor instanceof EditableLookupComboBox)
			text = ( (EditableLookupComboBox) editor ).getEditorField().getText();
		else if (editor instanceof LookupComboBox) {
			Object o = ( (LookupComboBox) editor ).getSelectedItem();
			if (o != null)
				text = o.toString();
		}

		Vector v = itemList.getItems();

		String row = (String) v.elementAt( selectedIndex );
		String prefix = "";
		int t = row.indexOf(prefix);
		String label = row.substring(0, t);
		row = row.substring(t + 1);
		t = row.indexOf(prefix);
		String attr = row.substring(0, t);
		row = row.substring(t + 1);
		t = row.indexOf(prefix);
		row.substring(0, t);
		row = row.substring(t + 1);
		String flag = row;
		if (StringUtil.isBlank(text) && allSettings == null) text = "";
		v.setElementAt( label + "" + attr + "" + text + "" + flag, selectedIndex);
	}

	// ////////////////////////////////////////////////////////////////////////
	// nested classes
	class RowComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null) return 0;
			if (o2 == null) return -1;
			if (o1 == null) return 1;
			String row1 = (String) o1;
			String row2 = (String) o2;
			String prefix = "";
			int t = row1.indexOf(prefix);
			String label1 = row1.substring(0, t);
			t = row2.indexOf(prefix);
			String label2 = row2.substring(0, t);
			return label1.compareTo( label2 );
		}
	}

	// //////////////////////////////////////////////////////////////////////
	// constructors
	public MediaFieldsDialog(BookCollection owner, MediaObject media) {
		super(strings[24], strings[7]);
		String[] strings = MediaFieldsDialog.strings;
		this.owner = owner;
		Settings[] allSettings = AppContext.getSettingsArray();
		this.media = media;
		JPanel panel = new JPanel();
		GridBagLayout l = new GridBagLayout();
		GridBagConstraints g = new GridBagConstraints();
		panel.setLayout(l);
		int row = 0;
		int col = 0;
		LocalizedLabel label =
				new LocalizedLabel( strings[3] );
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( label, g );
		panel.add( label );
		col++;
		Vector v = new Vector();
		String[] columns = AppContext.getDatabase().listColumns( false );
		int t = columns.length;
		String[] list = new String[t];

		t = 0;
		while (t < columns.length) {
			String column = columns[t];
			String text = settings.getString( strings[12] + column );
			String attr = settings
					.getString( strings[14] + column, "");
			String flag = !settings.getBoolean(strings[25] + column, false) + "";
			// override the flag for one fixed column
			if (column.equals( strings[6] )) flag = strings[2];
			list[t] = text + "" + column + "" + attr + ""
					+ flag;

			t++;
			// a settings list ends the loop after the first entry
			if (allSettings != null)
				break;
		}
		// sort by label
		Arrays.sort( list, new RowComparator() );
		t = 0;
		while (t < list.length) {
			String item = list[t];
			v.addElement( item );

			t++;
			if (allSettings != null)
				break;
		}
		itemList = new ItemListPanel( null, v, false );
		itemList.setVisibleRowCount( 5 );

		itemList.addSelectionListener( this );

		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0.1;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( itemList, g );
		panel.add( itemList );
		col++;
		LocalizedLabel filler =
				new LocalizedLabel();
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.gridheight = 1;
		g.fill = GridBagConstraints.HORIZONTAL;
		g.weightx = 0.1;
		g.weighty = 0;
		g.insets = new Insets( 0, 0, 0, 0 );
		l.setConstraints( filler, g );
		panel.add( filler );
		row++;
		col = 0;
		label =
				new LocalizedLabel( strings[4] );
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( label, g );
		panel.add( label );
		col++;
		placeholder = new LocalizedLabel( strings[1] );
		// column editor
		columnLayout = new GridBagLayout();
		columnConstraints = new GridBagConstraints();
		columnPanel = new JPanel(columnLayout);
		columnConstraints.anchor = GridBagConstraints.NORTHWEST;
		columnConstraints.gridx = 0;
		columnConstraints.gridy = 0;
		columnConstraints.gridwidth = 1;
		columnConstraints.gridheight = 1;
		columnConstraints.fill = GridBagConstraints.HORIZONTAL;
		columnConstraints.weightx = 0.1;
		columnConstraints.weighty = 0;
		columnConstraints.insets = new Insets( 0, 0, 0, 0 );
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = 1;
		g.gridheight = 1;
		g.fill = GridBagConstraints.BOTH;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( columnPanel, g );
		panel.add( columnPanel );
		row++;
		col = 0;
		flagBox =
				new LocalizedCheckBox(
						strings[27],
						strings[15] );
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 20, 0, 0, 10 );
		l.setConstraints( flagBox, g );
		panel.add( flagBox );
		row++;
		col = 0;
		otherBox =
				new LocalizedCheckBox(
						strings[20], 
						strings[21] );
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( otherBox, g );
		if (AppContext.getMode() == 2)
			panel.add( otherBox );
		row++;
		col = 0;
		actionButton =
				new ActionButton( strings[5] );
		actionButton.setDefaultCapable( false );
		actionButton.addActionListener( this );
		g.anchor = GridBagConstraints.NORTHEAST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.gridheight = 1;
		g.fill = GridBagConstraints.NONE;
		g.weightx = 0;
		g.weighty = 0;
		g.insets = new Insets( 10, 0, 20, 15 );
		l.setConstraints( actionButton, g );
		panel.add( actionButton );
		row++;
		col = 0;
		filler =
				new LocalizedLabel();
		g.anchor = GridBagConstraints.NORTHWEST;
		g.gridx = col;
		g.gridy = row;
		g.gridwidth = GridBagConstraints.REMAINDER;
		g.gridheight = 1;
		g.fill = GridBagConstraints.VERTICAL;
		g.weightx = 0;
		g.weighty = 0.1;
		g.insets = new Insets( 10, 0, 0, 10 );
		l.setConstraints( filler, g );
		add( panel, strings[23] );
		// selecting the first row loads its editor
		selectedIndex = -1;
		itemList.setSelectedIndex( 0 );
	}

}
