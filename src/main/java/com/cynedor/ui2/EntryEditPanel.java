/*
 * A settings page that lets the user edit a list of entries built from the database's export
 * columns. Each entry is one string joining a label, key, value and state, and the page also has a
 * value field, a type combo, a toggle box, a choice combo filled with local addresses and a notes
 * field. The constructor loads stored settings into these controls and then selects the first
 * entry. On each settled selection, commitEdit writes the value field back into the entry at
 * selectedIndex, and then the newly selected entry's value is loaded. save() validates, commits
 * the current edit, splits every entry string and writes state, value, type index, toggle state
 * and notes back to settings.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.ItemListPanel;
import com.cynedor.ui.LocalizedCheckBox;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.SettingsPage;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.LocalAddresses;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

// Settings page for editing a list of entries.
public class EntryEditPanel extends SettingsPage implements ItemListener, ListSelectionListener
{
	//==============================================================================
	//======================================================  PRIVATE ATTRIBUTES  === 
	//==============================================================================
	private boolean editable ;
	/**
	 * Holds the joined entry strings; commitEdit replaces items of its vector in place, and save()
	 * reads the same vector.
	 */
	private ItemListPanel entryList ;
	private ContextTextField valueField ;
	/**
	 * Index of the entry whose value is currently in valueField. It is -1 until the first
	 * selection event, which makes the first commitEdit do nothing.
	 */
	private int selectedIndex ;
	private ValidatedComboBox typeCombo ;
	private LocalizedCheckBox toggleBox ;
	private ValidatedComboBox choiceCombo ;
	private ContextTextField notesField ;
	//==============================================================================
	//==================================================================  PUBLIC === 
	//==============================================================================
	public EntryEditPanel()
	{
		super(strings[22], strings[2]) ;
		Settings[] settingsList = AppContext.getSettingsArray() ;

		// get editable attribute
		editable = settings.isWritable() ;

		// disable editing depending on application mode
		if (!editable) setReadOnlyMessage(strings[29]) ;
		// Writable settings still become read-only when Settings.getMode() is non-zero, but the
		// read-only message is only set for settings that cannot be written.
		if (editable && Settings.getMode() != 0) editable = false ;

		JPanel panel = null ;
		{
			panel = new JPanel() ;
			GridBagLayout layout = new GridBagLayout() ;
			GridBagConstraints constraints = new GridBagConstraints() ;
			panel.setLayout(layout) ;
			int row, column ;

			// row and column give the grid cell for each control. Rows hold, in order: the list,
			// the value field, the type combo, the toggle box, the choice combo, the notes field
			// and a filler.
			row = 0 ; column = 0 ;
			{
				LocalizedLabel label = new LocalizedLabel(strings[25]) ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(10, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
			}
			// add entry list
			column++ ;
			{
				int i ;
				String[] labels ;
				Vector tags = new Vector();
				// The labels array is reused. It first holds the column keys, then each slot is
				// overwritten with its joined entry string, so the sort and the list both see
				// entries, not raw keys.
				labels = AppContext.getDatabase().listExportColumns() ;

				// build entries for all keys
				settings.setString(strings[11], strings[10]) ;
				settings.setString(strings[1], strings[27]);
				for (i=0 ; i < labels.length ; i++)
				{
					// query key, label
					String key = labels[i];
					// The label, value and state of each entry are read from settings whose names
					// are a fixed prefix followed by the key.
					String label = settings.getString(strings[30] + key) ;

					// check for blank label
					if (StringUtil.isBlank(label)) AppLog.rootLog.debug(strings[5] + key) ;

					// lookup value
					String value = settings.getString(strings[26] + key, "");

					// A stored value equal to one particular marker string is shown as an empty
					// value.
					if (value.equals(strings[17])) value = "" ;

					// lookup toggle state
					String state = settings.getString(strings[28] + key, strings[23]);

					// build entry
					labels[i] = label + "" + key + "" + value + "" + state ;
					if (settingsList != null) break ;
				}
				// sort entries
				Arrays.sort(labels, new EntryComparator(this));

				for (i=0 ; i < labels.length ; i++)
				{
					// add to item list
					tags.addElement(labels[i]) ;
					if (settingsList != null) break ;
				}
				
				// create itemlistpanel
				entryList = new ItemListPanel(null, tags, false) ;
				// Five rows are visible, and the list scrolls when there are more.
				entryList.setVisibleRowCount(5) ;
				
				// listen to selection events
				entryList.addSelectionListener(this) ;
				
				// In read-only mode the whole list is disabled, so no selection change can load or
				// commit values.
				entryList.setEnabled(editable);

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(10, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(entryList, constraints) ;
				panel.add(entryList) ;
			}
			column++ ;
        	{
				// This empty label spans the rest of the first row with weightx 0.1, so it takes
				// the spare horizontal space and keeps the list and labels packed to the left.
				LocalizedLabel label = new LocalizedLabel() ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = GridBagConstraints.REMAINDER ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.HORIZONTAL ;
				constraints.weightx = 0.1 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(0, 0, 0, 0) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
			}

			// place value field
			row++ ; column = 0 ;
			{
				LocalizedLabel label = new LocalizedLabel(strings[8]) ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
				column++ ;
			}
			{
				// place text field
				valueField = new ContextTextField(5, 5);
				valueField.setEditable(editable);

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(valueField, constraints) ;
				panel.add(valueField) ;
			}

			// place type combo box
			row++ ; column = 0 ;
			{
				LocalizedLabel label = new LocalizedLabel(strings[7]) ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
				column++ ;
			}
			{
				// The type combo's items come from a stored list, and a stored integer picks the
				// initially selected index.
				Vector tags = settings.getList(strings[12]);

				// create combobox
				typeCombo = new ValidatedComboBox(tags) ;

				// set selected index
				int selectedKey = settings.getInt(strings[3]) ;
				typeCombo.setSelectedIndex(selectedKey) ;
				
				// With editing turned off, the user can only pick one of the listed items.
				typeCombo.setEditable(false) ;

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(typeCombo, constraints) ;
				panel.add(typeCombo) ;
			}

			// place toggle box
			row++ ; column = 0 ;
			{
				// The toggle box reports to itemStateChanged, which enables the notes field only
				// while the box is checked.
				toggleBox = new LocalizedCheckBox(strings[18], strings[15]) ;
				toggleBox.addItemListener(this) ;
				toggleBox.setEnabled(editable) ;

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(15, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(toggleBox, constraints) ;
				panel.add(toggleBox) ;
			}

			// place combo box
			row++ ; column = 0 ;
			{
				LocalizedLabel label = new LocalizedLabel(strings[13]) ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
				column++ ;
			}
			{
				// create combobox
				choiceCombo = new ValidatedComboBox();
				choiceCombo.setEditable(false) ;

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(choiceCombo, constraints) ;
				panel.add(choiceCombo) ;
			}

			// place notes label
			row++ ; column = 0 ;
			{
				LocalizedLabel label = new LocalizedLabel(strings[4]) ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
				column++ ;
			}
			// place notes field
			{
				// create text field
				notesField = new ContextTextField(5, 5) ;

				// add text
				notesField.setText(settings.getString(strings[19], "")) ;
				// The notes text is loaded from settings; its enabled state is set later from the
				// toggle box.
				notesField.setEditable(editable) ;

				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = 1 ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.NONE ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.0 ;
				constraints.insets = new Insets(5, 0, 0, 10) ; // top left bottom right
				layout.setConstraints(notesField, constraints) ;
				panel.add(notesField) ;
			}

			// add a utility label to collect extra space
			row++ ; column = 0 ;
			{
				// This filler spans the full width with weighty 0.1, so it takes the spare
				// vertical space and keeps every row at the top of the panel.
				LocalizedLabel label = new LocalizedLabel() ;
				constraints.anchor = GridBagConstraints.NORTHWEST ;
				constraints.gridx = column ;
				constraints.gridy = row ;
				constraints.gridwidth = GridBagConstraints.REMAINDER ;
				constraints.gridheight = 1 ;
				constraints.fill = GridBagConstraints.VERTICAL ;
				constraints.weightx = 0.0 ;
				constraints.weighty = 0.1 ;
				constraints.insets = new Insets(0, 0, 0, 0) ; // top left bottom right
				layout.setConstraints(label, constraints) ;
				panel.add(label) ;
			}
		}
		add(panel, strings[21]) ;

		// initialize selected index
		selectedIndex = -1 ;

		// initialize selection
		entryList.setSelectedIndex(0) ;

		// disable note text field if toggle is not set
		if (!toggleBox.isSelected()) notesField.setEnabled(false) ;

		// populate choice combo box
		String[] values = LocalAddresses.getLocalAddresses() ;
		// The choice combo gets a model only when local addresses are found; otherwise it stays
		// empty. When it is filled, the first address is selected.
		if (!StringUtil.isEmptyValue(values))
		{
			choiceCombo.setModel(new DefaultComboBoxModel<>(values)) ;
			choiceCombo.setSelectedIndex(0) ;
		}
	}

	@Override
	public String getHelpTopic()
	{
		// The help topic is a fixed string from the table.
		return strings[14] ;
	}
	
	@Override
	public boolean save()
	{
		// The page must pass validation before anything is written; a failed check returns false
		// with settings unchanged.
		Settings[] settingsList = AppContext.getSettingsArray() ;

		// validate page first
		if (!validateInput()) return false ;

		// update itemlist data from view
		commitEdit() ;
		
		// loop thru all lines, saving entries
		Vector tags = entryList.getItems() ;

		int i ;
		// Each entry is split in the same order it was joined: label, then key, then value, then
		// state.
		for ( i = 0 ; i < tags.size() ; i++ )
		{
			// parse entry into components
			String entry = (String) tags.elementAt(i) ;
			int pos = entry.indexOf("") ;
			String label = entry.substring(0, pos) ;
			String key = entry.substring(pos+1) ;
			pos = key.indexOf("") ;
			String value = key.substring(pos+1) ;
			key = key.substring(0, pos) ;
			pos = value.indexOf("") ;
			String state = value.substring(pos+1) ;
			value = value.substring(0, pos) ;

			// save state
			settings.setString(strings[24] + key, state) ;

			// A non-blank value is saved as text under its own prefix. A blank value instead sets
			// the setting the constructor reads values from to -1.
			boolean blank = StringUtil.isBlank(value) ;
			if (!blank)
			{
				// save value
				settings.setString(strings[20] + key, value) ;
			}
			if (blank || settingsList != null)
			{
				// value is blank so reset stored value
				settings.setInt(strings[26] + key, -1) ;
			}
			if (settingsList != null) break ;
		}

		// save type selection
		settings.setInt(strings[6], typeCombo.getSelectedIndex()) ;

		// save toggle state
		settings.setBoolean(strings[16], toggleBox.isSelected()) ;

		// save notes text
		settings.setString(strings[9], notesField.getText()) ;

		// Returns true once all fields are written; only validation failure returns false.
		return true ;
	}
	
	/**
	 * Ignores events from other sources and events still marked as adjusting, so only a settled
	 * selection commits and loads. commitEdit runs before selectedIndex moves, so the field text
	 * goes into the entry that was being edited.
	 */
	@Override
	public void valueChanged(final ListSelectionEvent e)
	{
		// check event source
		if ((JComponent) e.getSource() != entryList) return ;

		// check for multiple selection events
		if (e.getValueIsAdjusting()) return ;

		// save values from entry form
		commitEdit() ;

		// get selected index
		selectedIndex = entryList.getSelectedIndex() ;

		// parse entry
		String entry = (String) entryList.getItems().elementAt(selectedIndex) ;
		// The selected entry is split into its four parts. Only the value is loaded into the
		// field; a blank key returns early and leaves the previous text shown.
		int pos = entry.indexOf("") ;
		String label = entry.substring(0, pos) ;
		String key = entry.substring(pos+1) ;
		pos = key.indexOf("") ;
		String value = key.substring(pos+1) ;
		key = key.substring(0, pos) ;
		pos = value.indexOf("") ;
		String state = value.substring(pos+1) ;
		value = value.substring(0, pos) ;

		// log selection
		AppLog.rootLog.debug(strings[0] + key) ;

		// check for blank key
		if (StringUtil.isBlank(key)) return ;

		// load values
		valueField.setText(value) ;
	}
	
	/**
	 * Only toggle box events matter: a checked box enables the notes field and an unchecked one
	 * disables it.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
		Settings[] settingsList = AppContext.getSettingsArray() ;

		// check item source
		Component component = (Component) event.getSource();
		if (component == toggleBox)
		{
			// enable/disable notes field
			if (toggleBox.isSelected())
			{
				notesField.setEnabled(true) ;
				if (settingsList == null) return ;
			}
			notesField.setEnabled(false) ;
		}
	}	

//==============================================================================
//=========================================================  PRIVATE METHODS  ===
//==============================================================================
	private void commitEdit()
	{
		// check selected index
		if (selectedIndex == -1) return ;

		// save value to item
		Vector tags = entryList.getItems() ;
		// Precondition: selectedIndex must be a valid position in the list's item vector. The
		// entry is split into label, key, value and state.
		String entry = (String) tags.elementAt(selectedIndex) ;
		int pos = entry.indexOf("") ;
		String label = entry.substring(0, pos) ;
		entry = entry.substring(pos+1) ;
		pos = entry.indexOf("") ;
		String key = entry.substring(0, pos) ;
		entry = entry.substring(pos+1) ;
		pos = entry.indexOf("") ;
		String value = entry.substring(0, pos) ;
		String state = entry.substring(pos+1) ;
		// The parsed value is replaced by the field text, and blank text becomes the empty string.
		// The label, key and state are kept, and the entry is rejoined in the same order before
		// being written back at the same index.
		value = valueField.getText() ;
		if (StringUtil.isBlank(value)) value = "" ;

		// set entry
		tags.setElementAt(label + "" + key + "" + value + "" + state, selectedIndex) ;
	}

	/**
	 * Table of 31 text constants used as setting names, labels, log prefixes and help topics. It
	 * is filled once by the static block below.
	 */
	private static final String[] strings ;

	/**
	 * Builds the table chunk by chunk. Each chunk's characters are XORed with the current key
	 * combined with a mask that cycles every seven positions. The character after a chunk gives
	 * the next chunk's length. When the first block runs out, a second block with its own key and
	 * starting length is processed, then the result is published to strings.
	 */
	static
	{
		String[] decoded = new String[31] ;
		int count = 0 ;
		String data = "" ;
		int length = "".length() ;
		char chunkLength = '\n' ;
		int pos = -1 ;
		int key = 63 ;
		boolean secondPart = false ;
		while (true)
		{
			pos++ ;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray() ;
			int index = 0 ;
			do
			{
				int mask ;
				switch (index % 7)
				{
					case 0: mask = 36 ; break ;
					case 1: mask = 101 ; break ;
					case 2: mask = 111 ; break ;
					case 3: mask = 127 ; break ;
					case 4: mask = 42 ; break ;
					case 5: mask = 90 ; break ;
					default: mask = 15 ; break ;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask)) ;
				index++ ;
			}
			while (index < chars.length) ;
			decoded[count++] = new String(chars).intern() ;
			pos += chunkLength ;
			if (pos < length)
			{
				chunkLength = data.charAt(pos) ;
				continue ;
			}
			if (secondPart) break ;
			// continue with the second encoded block
			data = "" ;
			length = "".length() ;
			chunkLength = '\u0013' ;
			pos = -1 ;
			key = 114 ;
			secondPart = true ;
		}
		strings = decoded ;
	}
}
