/*
 * A toolbar that builds a search criteria string. The user picks a query type from a combo box
 * filled from settings, types a value into the input that type shows, then presses Enter or the
 * action button. setMode maps a mode number to one input component, swaps it into fieldPanel and
 * enables the button. loadChoices keeps valueIndexes parallel to the combo entries, and setMode
 * depends on that. When an action fires, registered BookEditListener instances get a StateEvent,
 * and getCriteria/buildCriteria turn the displayed input into the criteria text for the current
 * mode.
 */
package com.cynedor.ui2;

import com.csvreader.CsvReader;
import com.cynedor.lookup.Database;
import com.cynedor.lookup.EditableLookupComboBox;
import com.cynedor.lookup.ListEntry;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.AppToolBar;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.Dialogs;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.ProgressListener;
import com.cynedor.ui.ResultEvent;
import com.cynedor.ui.ValidatedComboBox;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;
import com.cynedor.util.StringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CriteriaPanel extends AppToolBar implements ActionListener, DocumentListener, ProgressListener {

	/**
	 * Shows the icon chosen by setKey from pageKey plus getIconSuffix().
	 */
	protected LocalizedLabel iconLabel;
	protected String pageKey;
	protected ContextTextField numberField;
	protected EditableLookupComboBox lookupField;
	protected ContextTextField titleField;
	protected ContextTextField authorField;
	protected ContextTextField isbnField;
	protected ContextTextField publisherField;
	protected ContextTextField notesField;
	/**
	 * Holds BookEditListener instances, called in order of registration by notifyListeners.
	 */
	private Vector listeners;
	protected AppContext context;
	/**
	 * The input currently placed in fieldPanel; buildCriteria reads its value through getCriteria.
	 */
	protected JComponent displayedField;
	/**
	 * The input picked by the latest setMode call before it is swapped in; null for mode 1 when no
	 * lookup 24 exists.
	 */
	protected JComponent selectedField;
	protected JPanel fieldPanel;
	protected GridBagLayout fieldLayout;
	protected GridBagConstraints fieldConstraints;
	protected ValidatedComboBox choiceBox;
	protected ActionButton actionButton;
	/**
	 * Mode numbers stored as strings, one per choiceBox entry at the same position, so a combo
	 * index converts to a mode number by parsing the entry.
	 */
	protected Vector valueIndexes;
	/**
	 * Current query type, 0 to 6, which picks both the input shown and the branch in
	 * buildCriteria.
	 */
	protected int mode;
	private static final String[] STRINGS;

	// Decodes the class's string table
	static {
		// The table has 59 slots; each chunk decoded by the loop fills the next slot, and the
		// class refers to entries only by index.
		String[] decoded=new String[59];
		int count=0;
		String blob="";
		int blobLength=blob.length();
		int chunkLength=18;
		int pos=-1;
		int key=56;
		boolean secondBlob=false;
		while ( true ){
			pos++;
			// The first chunk has a fixed length; after that, the character after each chunk gives
			// the length of the next, so pos steps over it.
			char[] chars=blob.substring(pos, pos+chunkLength).toCharArray();
			int k=0;
			do {
				int mask;
				switch ( k%7 ){
					case 0: mask=81; break;
					case 1: mask=67; break;
					case 2: mask=98; break;
					case 3: mask=67; break;
					case 4: mask=71; break;
					case 5: mask=121; break;
					default: mask=99; break;
				}
				// Each character is XORed with the running key combined with a mask that repeats
				// every seven positions.
				chars[k]=(char)(chars[k]^(key^mask));
				k++;
			} while ( k<chars.length );
			decoded[count++]=new String(chars).intern();
			pos+=chunkLength;
			if ( pos<blobLength ){
				chunkLength=blob.charAt(pos);
				continue;
			}
			// After the first blob runs out, the loop restarts once on a second blob with its own
			// starting chunk length and key, and ends when that one is done.
			if ( secondBlob )break;
			blob="";
			blobLength=blob.length();
			chunkLength=15;
			pos=-1;
			key=54;
			secondBlob=true;
		}
		STRINGS=decoded;
	}

	public CriteriaPanel(AppContext context) {
		this.context=context;
		buildLayout();
	}

	private void buildLayout() {
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(1, 0, 0, 0, Color.lightGray),
			BorderFactory.createEmptyBorder(4, 2, 0, 2)));
		listeners=new Vector();
		pageKey=null;
		// pageKey is null at this point; setKey sets the real icon later.
		this.iconLabel=addLabel(pageKey, null);
		LocalizedLabel label=new LocalizedLabel(STRINGS[52]);
		label.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 5, 0, 5),
			label.getBorder()));
		add(label);
		GridBagLayout comboLayout=new GridBagLayout();
		GridBagConstraints comboConstraints=new GridBagConstraints();
		JPanel comboPanel=new JPanel(comboLayout);
		// loadChoices must run before the final setMode(0), because it fills valueIndexes, which
		// setMode searches.
		choiceBox=new ValidatedComboBox(loadChoices());
		choiceBox.updateTooltip(STRINGS[43], STRINGS[18]);
		choiceBox.setMaximumRowCount(25);
		choiceBox.addActionListener(this);
		comboConstraints.anchor=GridBagConstraints.WEST;
		comboConstraints.gridx=0;
		comboConstraints.gridy=0;
		comboConstraints.gridwidth=GridBagConstraints.REMAINDER;
		comboConstraints.gridheight=1;
		comboConstraints.fill=GridBagConstraints.HORIZONTAL;
		comboConstraints.weightx=0.1;
		comboConstraints.weighty=0;
		comboConstraints.insets=new Insets(0, 0, 0, 0);
		comboLayout.setConstraints(choiceBox, comboConstraints);
		comboPanel.add(choiceBox);
		add(comboPanel);
		label=new LocalizedLabel(STRINGS[51]);
		label.setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createEmptyBorder(0, 10, 0, 5),
			label.getBorder()));
		add(label);
		fieldLayout=new GridBagLayout();
		fieldConstraints=new GridBagConstraints();
		fieldPanel=new JPanel(fieldLayout);
		add(fieldPanel);
		actionButton=addButton(STRINGS[4], STRINGS[7], STRINGS[24],
			STRINGS[14], this);
		actionButton.setVerticalAlignment(SwingConstants.BOTTOM);
		actionButton.setVerticalTextPosition(SwingConstants.CENTER);
		actionButton.setHorizontalAlignment(SwingConstants.CENTER);
		actionButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		// Stays disabled until a setMode case or updateButtonState enables it.
		actionButton.setEnabled(false);
		add(actionButton);
		ReaderDatabase db=AppContext.getDatabase();
		numberField=new ContextTextField(20);
		numberField.addActionListener(this);
		numberField.setEnterFiresAction(true);
		numberField.setTooltip(STRINGS[33], STRINGS[31]);
		// lookupField exists only when the database has lookup 24; otherwise it stays null and
		// mode 1 has no input to show.
		if ( db.getLookup(24)!=null){
			lookupField=new EditableLookupComboBox(
				db.getLookup(24));
			lookupField.addActionListener(this);
			lookupField.setEditable(true);
			lookupField.setTooltip(STRINGS[44], STRINGS[31]);
			lookupField.setEntryEditable(false);
		}
		titleField=new ContextTextField(20);
		titleField.addActionListener(this);
		titleField.setEnterFiresAction(true);
		titleField.setTooltip(STRINGS[44], STRINGS[31]);
		authorField=new ContextTextField(20);
		authorField.addActionListener(this);
		authorField.setEnterFiresAction(true);
		authorField.setTooltip(STRINGS[44], STRINGS[31]);
		isbnField=new ContextTextField(20);
		isbnField.addActionListener(this);
		isbnField.setEnterFiresAction(true);
		isbnField.setTooltip(STRINGS[44], STRINGS[31]);
		publisherField=new ContextTextField(20);
		publisherField.addActionListener(this);
		publisherField.setEnterFiresAction(true);
		publisherField.setTooltip(STRINGS[44], STRINGS[31]);
		notesField=new ContextTextField(20);
		notesField.addActionListener(this);
		notesField.setEnterFiresAction(true);
		// Only the notes field reports document edits, so updateButtonState sees typing only in
		// that field.
		notesField.getDocument().addDocumentListener(this);
		notesField.setTooltip(STRINGS[44], STRINGS[31]);
		setMode(0);
	}

	public void setMode(int mode) {
		String tmp="" + mode ;
		// Gives the combo position whose valueIndexes entry equals this mode, or -1 when no
		// enabled choice carries it.
		int i=valueIndexes.indexOf(tmp);
		Settings[] s=AppContext.getSettingsArray();
		this.mode=mode;
		switch ( mode ){
			case 0:
				numberField.selectAll();
				selectedField=numberField;
				choiceBox.setSelectedIndex(i);
				actionButton.setEnabled(true);
				if ( s == null )break;
			case 1:
				selectedField=lookupField;
			actionButton.setEnabled(true);
			choiceBox.setSelectedIndex(i);
				if ( s == null )break;
			case 2:
				titleField.selectAll();
				selectedField=titleField;
			choiceBox.setSelectedIndex(i);
				actionButton.setEnabled(true);
				if ( s == null )break;
			case 3:
				authorField.selectAll();
				selectedField=authorField;
				choiceBox.setSelectedIndex(i);
				actionButton.setEnabled(true);
				if ( s == null )break;
			case 4:
				isbnField.selectAll();
				selectedField=isbnField;
				choiceBox.setSelectedIndex(i);
				actionButton.setEnabled(true);
				if ( s == null )break;
			case 5:
				publisherField.selectAll();
				selectedField=publisherField;
				choiceBox.setSelectedIndex(i);
				actionButton.setEnabled(true);
				if ( s == null )break;
			case 6:
				notesField.selectAll();
				selectedField=notesField;
				choiceBox.setSelectedIndex(i);
				break;
		}
		// With no input for the mode, or the same input already shown, the panel keeps its layout
		// and only refocuses the current input.
		if (  selectedField==null ||  selectedField==displayedField ){
			displayedField.requestFocus();
			return;
		}
		// Removes the old input before adding the new one, so fieldPanel holds one input at a time
		// in its single grid cell.
		if ( this.fieldPanel.isAncestorOf(displayedField) )this.fieldPanel.remove(displayedField);
		displayedField=selectedField;
		fieldConstraints.anchor=GridBagConstraints.CENTER;
		fieldConstraints.gridx=0;
		fieldConstraints.gridy=0;
		fieldConstraints.gridwidth=GridBagConstraints.REMAINDER;
		fieldConstraints.gridheight=1;
		fieldConstraints.fill=GridBagConstraints.HORIZONTAL;
		fieldConstraints.weightx=0.2;
		fieldConstraints.weighty=0;
		fieldConstraints.insets=new Insets(0, 0, 0, 0);
		fieldLayout.setConstraints(displayedField, fieldConstraints);
		this.fieldPanel.add(displayedField);
		// Relays out the toolbar so the newly added input gets its size and position before it
		// takes focus.
		validate();
		displayedField.requestFocus();
	}

	public void selectDefault() {
		// Reads valueIndexes outside the try, so at least one enabled choice must exist; only a
		// failed parse is caught and logged.
		String tmp=(String)this.valueIndexes.elementAt(0);
		try {
			
			setMode(Integer.parseInt(tmp) );
		} catch ( Exception x ){
			AppLog.rootLog.debug(x, x);
		}
	}

	public void setFieldText(String value) {
		Settings[] s=AppContext.getSettingsArray();
		// Text goes into a text field directly; for the lookup combo it is given to
		// setSelectedText instead.
		if (  displayedField instanceof ContextTextField ){
			((ContextTextField)displayedField).setText(value);
			if ( s == null )return;
		}
		if ( displayedField instanceof EditableLookupComboBox ){
			((EditableLookupComboBox)displayedField).setSelectedText(value);
		}
	}

	public void setKey(String pageKey) {
		this.pageKey=pageKey;
		this.iconLabel.setIcon(Settings.getInstance().getIcon(pageKey+getIconSuffix()));
	}

	@Override
	public boolean isEnabled() {
		// Returns false while actionButton has not been created yet, so the toolbar reads as
		// disabled until buildLayout has run.
		if ( this.actionButton==null )return false;
		return actionButton.isEnabled();
	}

	public void addListener(BookEditListener listener){
		this.listeners.addElement(listener);
	}

	public void refreshAll() {
		notifyListeners();
	}

	protected void notifyListeners() {
		Settings[] s=AppContext.getSettingsArray();
		// A single event object is built and passed to the listeners.
		StateEvent event=new StateEvent(this);
		for (int i=0, n=this.listeners.size(); i<n; i++){
			((BookEditListener)this.listeners.elementAt(i)).onStateChanged(
				event);
			if ( s != null )break;
		}
	}

	public void showEditor() {
		new PanelUpdater(this).update();
	}
	
	public String getCriteria(){
		// Text fields pass their raw text; the lookup combo is passed whole, so buildCriteria can
		// use its selected entry.
		if ( displayedField instanceof ContextTextField )
			return buildCriteria(this.mode,
				((ContextTextField)displayedField).getText(), null);
		if (  displayedField instanceof EditableLookupComboBox )
			return buildCriteria(this.mode, 
			null, (	EditableLookupComboBox)displayedField);
		return null;
	}
	
	/**
	* Constructs the query criteria string for the given query type.
	 */
	protected String buildCriteria(int queryType, String value, 
	EditableLookupComboBox lookup){
		Settings[] s=AppContext.getSettingsArray();
		String result="";
		switch ( queryType ){
			case 0:
			{
				// Spaces are normalized before the wildcard tests. An input that is wholly a
				// wildcard, then one containing wildcards, then plain non-blank text, then blank
				// text each pick a different criteria form.
				String text=Database.normalizeSpaces(value);
				if ( Database.isWildcard(text) ){
					result= STRINGS[41];
					if ( s == null )break;
				}
				if ( Database.hasWildcards(text) ){
					result= STRINGS[57]+text+STRINGS[27];
					if ( s == null )break;
				}
				if ( !StringUtil.isBlank(text) ){
					result= STRINGS[47]+text+STRINGS[45];
					if ( s == null )break;
				}
				result= STRINGS[38];
				if ( s == null )break;
			}
			case 1:
				// With no combo given, the value is looked up by text in lookup 24 and the found
				// item's id is turned into a string; the lookup must find an item for getItemId to
				// be reached.
				if ( lookup==null ){
					result= STRINGS[36]+Database.longToString(
					AppContext.getDatabase().getLookup(24)
					.findItem(value).getItemId())
					+"";
					if ( s == null )break;
				}
				// Reads the lookupField member rather than the lookup parameter and pairs it with
				// one column name.
				result=joinValues(lookupField,
					new String []{ STRINGS[50]} , false);
				if ( s == null )break;
			case 2:
			{
				String text=Database.normalizeSpaces(value);
				if ( Database.hasWildcards(text) ){
					result= STRINGS[0]+text+STRINGS[45];
					if ( s == null )break;
				}
				if ( !StringUtil.isBlank(text) ){
					result= STRINGS[15]+text+STRINGS[45];
					if ( s == null )break;
				}
				result= STRINGS[3];
				if ( s == null )break;
			}
			case 3:
			{
				String text=Database.normalizeSpaces(value);
				if ( Database.hasWildcards(text) ){
					result= STRINGS[1]+text+STRINGS[45];
					if ( s == null )break;
				}
				if ( !StringUtil.isBlank(text) ){
					result= STRINGS[11]+text+STRINGS[45];
					if ( s == null )break;
				}
				result= STRINGS[37];
				if ( s == null )break;
			}
			case 4:
			{
				String text=Database.normalizeSpaces(value);
				if ( Database.hasWildcards(text) ){
					result= STRINGS[39]+text+STRINGS[45];
					if ( s == null )break;
				}
				if ( !StringUtil.isBlank(text) ){
					result= STRINGS[17]+text+STRINGS[45];
					if ( s == null )break;
				}
				result= STRINGS[12];
				if ( s == null )break;
			}
			case 5:
			{
				String text=Database.normalizeSpaces(value);
				if ( Database.hasWildcards(text) ){
					result= STRINGS[28]+text+STRINGS[45];
					if ( s == null )break;
				}
				if ( !StringUtil.isBlank(text) ){
					result= STRINGS[25]+text+STRINGS[45];
					if ( s == null )break;
				}
				result= STRINGS[55];
				if ( s == null )break;
			}
			case 6:
			{
				String text=Database.normalizeSpaces(value);
				String extraValue;
				// The value is put in one of two forms, depending on whether it contains
				// wildcards. That same form is then used in every term of the chain built below.
				if ( Database.hasWildcards(text) )
					extraValue=STRINGS[32]+text+"";
				else extraValue=STRINGS[34]+text+STRINGS[30];
				String prefix=STRINGS[21]+extraValue;
				prefix+=STRINGS[8];
				prefix+=STRINGS[26]+extraValue+STRINGS[42];
				prefix+=STRINGS[9]+extraValue+STRINGS[42];
				prefix+=STRINGS[58]+extraValue+STRINGS[42];
				prefix+=STRINGS[19]+extraValue+STRINGS[42];
				prefix+=STRINGS[35]+extraValue+STRINGS[42];
				prefix+=STRINGS[2]+extraValue+STRINGS[42];
				prefix+=STRINGS[22]+extraValue+STRINGS[42];
				prefix+=STRINGS[6]+extraValue+STRINGS[42];
				prefix+=STRINGS[29]+extraValue+STRINGS[42];
				prefix+=STRINGS[53]+extraValue;
				result= prefix;
				break;
			}
		}
		// Logs the finished criteria at debug level before returning it.
		AppLog.rootLog.debug(STRINGS[16]+ result);
		return result;
	}

	/**
	* Builds a criteria string that pairs each of the given column names with each
	* value taken from the lookup field.
	* @param lookupField Provides values to search for
	 * @param values An array of column names
	* @param useLabels If true, the editor text is looked up instead of the selected entry's id
	 */
	protected String joinValues(EditableLookupComboBox lookupField, String[] values, 
		boolean useLabels) {
		Settings[] s=AppContext.getSettingsArray();
		String value=null;
		boolean labelRequired=useLabels;
		String[] resultValues=new String[1];
		checkLabel:
		if ( lookupField.hasSelectedEntry() ){
			value=((ListEntry)lookupField.getItemAt(
				lookupField.getSelectedIndex())).getLabel();
			if  (  value.indexOf("")!=-1
				|| value.indexOf("")!=-1 ){
				labelRequired=true;
				if ( s == null )break checkLabel;
			}
			if ( useLabels )
				value=""+value+"";
		}
		collect: {
			// A selected entry whose label is not required gives its id text as the single value.
			if ( !labelRequired && lookupField.hasSelectedEntry() ) {
				resultValues[0]=((ListEntry)lookupField.getItemAt(
					lookupField.getSelectedIndex())).getItemIdText();
				if ( s == null )break collect;
			}
			// Otherwise the editor text is used. Blank text gives a fixed placeholder value and
			// cuts the columns down to the first one.
			value=(String)lookupField.getEditor().getItem();
			if ( StringUtil.isBlank(value) ){
				resultValues[0]= STRINGS[5];
				values=new String[]{values[0]};
				if ( s == null )break collect;
			}
			if ( value.equals("") )return ""+values[0]+STRINGS[13];
			// The store may return several matching values; a null result falls back to a single
			// fixed value.
			String[] found=lookupField.getStore().findValues(value);
			if ( found==null ){
				resultValues[0]= STRINGS[48];
				if ( s != null )resultValues=found;
			} else resultValues=found;
		}
		value="";
		// Each value is paired with each column name in turn, and every pair adds one term to the
		// result string.
		for (int i=0, n=resultValues.length; i<n; i++){
			String rv=resultValues[i];
			for (int j=0; j<values.length; j++ ){
				value+=STRINGS[10]+values[j]+STRINGS[46]+rv+"";
				if ( s != null )break;
			}
			if ( s != null )break;
		}
		value=value.substring(3).trim();
		return ""+value+"";
	}
	
	public void applyTooltips() {
		setTooltip(choiceBox, STRINGS[56]);
		setTooltip(numberField, STRINGS[44]);
		setTooltip(titleField, STRINGS[44]);
		setTooltip(authorField, STRINGS[44]);
		setTooltip(isbnField, STRINGS[44]);
		setTooltip(publisherField, STRINGS[44]);
		setTooltip(notesField, STRINGS[44]);
		styleLabel(iconLabel, this.pageKey, null);
		styleButton(actionButton, STRINGS[23], STRINGS[20],
			STRINGS[40]);
		// Reloads the choice list after the tooltips and styles, so captions edited in settings
		// also show up.
		refreshChoices();
	}

	public void setTooltip(JComponent field, String key) {
		if  (  field == null )return;
		// Tooltips can be turned off by one boolean setting, which defaults to true. The key is
		// resolved through settings and falls back to the key text itself, and a blank key clears
		// the tooltip.
		if ( Settings.getInstance().getBoolean(STRINGS[31], true)
		&& !StringUtil.isBlank(key))
			field.setToolTipText(Settings.getInstance().getString(key, key) );
		else field.setToolTipText(null);
	}

	/**
	 * actionPerformed is called when an action to be handled by this object is
	 * triggered.
	 * @param e the triggering event.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Component comp=(Component)e.getSource();
		Settings[] s=AppContext.getSettingsArray();
		// A choice selection only switches the mode. A -1 index, meaning no selection, is ignored,
		// and a bad mode number is logged.
		if ( comp==this.choiceBox){
			int i=this.choiceBox.getSelectedIndex();
			if ( i!=-1 ){
				String tmp=(String)this.valueIndexes.elementAt(i);
				try {
					setMode(Integer.parseInt(tmp) );
				} catch ( Exception x ){
					AppLog.rootLog.debug(x, x);
				}
			}
			if ( s == null )return;
		}
		// Enter in the shown input or a button press notifies the listeners, but only while the
		// button is enabled.
		if (  comp==this.displayedField
		|| comp==this.actionButton )
			if  (  this.actionButton.isEnabled() )
				notifyListeners();
	}

	public void refreshChoices() {
		Settings[] s=AppContext.getSettingsArray();
		// The previously selected caption is kept so it can be selected again in the rebuilt
		// model.
		Object o=this.choiceBox.getSelectedItem();
		this.choiceBox.setModel(new DefaultComboBoxModel(loadChoices()));
		if ( o!=null ){
			this.choiceBox.setSelectedItem(o);
			// The item counts as restored only if it is the identical object. Otherwise the first
			// entry is chosen, and that needs at least one entry, because JComboBox rejects index
			// 0 on an empty model.
			if (this. choiceBox.getSelectedItem()==o )return;
			this.choiceBox.setSelectedIndex(0);
			if ( s == null )return;
		}
		this.choiceBox.setSelectedIndex(0);
	}

	private Vector loadChoices() {
		Settings[] s=AppContext.getSettingsArray();
		Vector v=new Vector();
		// valueIndexes is replaced on each call, so it always matches the model just built from
		// the returned vector.
		valueIndexes=new Vector();
		int i=0;
		String choiceId, tmp;
		for ( ; true; i++ ){
			choiceId= STRINGS[49]+i;
			// Settings are read under a base key plus 0, 1, 2 and so on. Each value is one record
			// split on semicolons: caption, mode number, enabled flag.
			tmp= Settings.getInstance().getString(choiceId);
			if  (  tmp==null && s==null ) break; 
			String caption=null;
			int ix=-1;
			boolean enabled=false;
			try {
				CsvReader reader=CsvReader.parse(tmp);
				reader.setDelimiter(';');
				reader.readRecord();
				caption=reader.get(0);
				ix=Integer.parseInt( reader.get(1) );
				enabled=Boolean.parseBoolean(
					reader.get(2) );
				reader.close();
			} catch ( IOException x ){
				x.printStackTrace();
			}
			// Disabled records are skipped, so combo positions can differ from setting numbers.
			// For example, if record 0 is disabled and record 1 is enabled with mode 3, combo
			// index 0 maps to "3".
			if ( enabled ){
				v.addElement(caption);
				valueIndexes.addElement(ix+"");
			}
			if ( s != null )break;
		}
		return v;
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		if ( this.displayedField instanceof ContextTextField )
			updateButtonState((ContextTextField)displayedField);
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		if ( this.displayedField instanceof ContextTextField )
			updateButtonState((ContextTextField)displayedField);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		if ( this.displayedField instanceof ContextTextField )
			updateButtonState((ContextTextField)displayedField);
	}
	
	private void updateButtonState(ContextTextField field){
		Settings[] s=AppContext.getSettingsArray();
		// In notes mode the button follows the text: blank text disables it, and a disabled field
		// leaves the button as it is. Other modes turn it on.
		if ( this.mode==6 ) {
			if(  !field.isEnabled() )return;
			String value=field.getText();
			boolean enable=true;
			if ( StringUtil.isBlank(value) ){
				enable=false;
			}
			this.actionButton.setEnabled(enable);
			if ( s == null )return;
		}
		this.actionButton.setEnabled(true);
	}

	@Override
	public void onProgress(ResultEvent e) {
		// Progress messages go to the status bar of the context.
		this.context.getStatusBar().setStatus(e.getMessage());
	}

	@Override
	public void fail(ResultEvent e) {
		// Failures open an error dialog with the event's message, titled from a settings string.
		Dialogs.reportError(this.context, null, e.getMessage(),
			Settings.getInstance().getString(STRINGS[54]) );
	}

	@Override
	public java.awt.Component getComponent() {
		// Gives the context as the component to use for this toolbar as a progress listener.
		return this.context;
	}

}
