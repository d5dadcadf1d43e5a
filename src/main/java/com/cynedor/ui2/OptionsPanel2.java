/*
 * A settings page with two radio buttons in one ButtonGroup whose choice is stored as a boolean in
 * the page's settings map. The static initializer fills the shared string table before any
 * constructor runs, and every key and label comes from it. The constructor builds the buttons from
 * values in Settings. refresh() enables or disables the first button from the owner's model and
 * AppContext, then writes a value chosen by the stored mode. actionPerformed() records the second
 * button's state whenever either button fires.
 */
package com.cynedor.ui2;

import com.cynedor.ui.state.BasePanel;
import com.cynedor.state.WrapLayout;
import com.cynedor.ui.RadioButton;
import com.cynedor.util.Settings;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/************************************************************************************************
* Options page with two radio buttons
************************************************************************************************/
class OptionsPanel2 extends BasePanel implements ActionListener {

	public  OptionsPanel2 (OptionsDialog owner) {
		super(Settings.getInstance().getString(strings[13]),Settings.getInstance().getString(strings[17]));
		this.owner = owner;
		buildPanel();
	}
    
	private void buildPanel () {

		JPanel radioPanel = new JPanel();
		radioPanel.setLayout(new GridLayout(2,1,5,5));
		ButtonGroup radioGroup = new ButtonGroup();
		// The first button starts selected when the boolean under strings[2] is false, while the
		// second reads a different key, strings[14].
		firstOption = new RadioButton(Settings.getInstance().getString(strings[16]),!Settings.getInstance().getBoolean(strings[2]));
		radioPanel.add(firstOption);
		firstOption.addActionListener(this);
		radioGroup.add(firstOption);
		secondOption = new RadioButton (Settings.getInstance().getString(strings[15]),(Settings.getInstance()).getBoolean(strings[14]));
		radioPanel.add(secondOption);
		secondOption.addActionListener(this);
		radioGroup.add(secondOption);

			JPanel panel = new JPanel();
			panel.setLayout(new WrapLayout());
		 panel.add(radioPanel);
		add(strings[9],panel);
		// The map is seeded under strings[10] and the page is marked modified as soon as it is
		// built, before the user clicks anything.
		modified = true;
		getSettings().put(strings[10],new Boolean(((Settings.getInstance()).getBoolean(strings[14]))));
		
	}


    @Override
    public void refresh () {
	        	Settings[] selection = AppContext.getSettingsArray();
			OptionsDialog.getControls(owner).update();
			// The first button ends up enabled only when the model shows at least one item and
			// AppContext returns no settings array.
			if (Controller.countShown(owner.model) > 0) {
				firstOption.setEnabled(true);
				if (selection != null) {
					firstOption.setEnabled(false);
				} 
			} else firstOption.setEnabled(false);

		// The cast throws if the stored mode is missing or is not an Integer.
		final int MODE = ((Integer)((getSettings()).get(strings[6]))).intValue();
		// With a non-null selection no branch returns, so control always reaches the final put and
		// strings[18] wins; for example, mode 6 writes strings[0], possibly strings[3], then
		// strings[18].
		if (MODE == 3 || MODE == 5 || MODE == 9 || MODE == 8 || MODE == 10) {
			getSettings().put(strings[4],strings[12]);
		    	if (selection == null) return; }

		if (MODE == 6) {
			getSettings().put(strings[4],strings[0]);
		    	if (selection == null) return;}
		if (OptionsDialog.isAlternateMode(owner)) { 	
			getSettings().put(strings[11],new Boolean(false));
			getSettings().put(strings[4],strings[3]);
		    	if (selection == null) return;}
		getSettings().put(strings[4],strings[18]);
	}
    @Override
    public String getTitle()  
        { switch (AppContext.getMode()) {
			case 1 : return strings[5];
			case 2 : return strings[1];
			case 3 : return strings[7]; }
		{ return strings[8]; }
	}

	private static final String[] strings;
  	@Override
  	public void actionPerformed (ActionEvent e) {
	        	Settings[] selection = AppContext.getSettingsArray();
		modified = true;
		Object source = e.getSource();
		// Both buttons store the same thing, the second button's selection, so true means the
		// second option and false means the first.
		if (source == firstOption) {
			getSettings().put((String)strings[4],new Boolean(secondOption.isSelected()));
		    	if (selection == null) return;}
		if (source == secondOption) {
			getSettings().put((String)strings[4],new Boolean(secondOption.isSelected()));
		}
	}
	final OptionsDialog owner;
	protected RadioButton firstOption;
	protected RadioButton secondOption;
	// decodes the length-prefixed string table, the second block with another key
	static {
		String[] decoded = new String[19];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 5;
		int pos = -1;
		int key = 42;
		boolean lastBlock = false;
		while (true) {
			pos++;
			// pos is advanced first to step past the length character that precedes each piece.
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				// Each character is XORed with key ^ mask, and the mask cycles through seven
				// values by position within the piece.
				switch (n % 7) {
					case 0: mask = 37; break;
					case 1: mask = 78; break;
					case 2: mask = 41; break;
					case 3: mask = 73; break;
					case 4: mask = 56; break;
					case 5: mask = 53; break;
					default: mask = 3; break;
				}
				chars[n] = (char) (chars[n] ^ (key ^ mask));
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				// The character after a piece holds the next piece's length; once a block is used
				// up, the second block is read once with its own starting length and key.
				partLength = data.charAt(pos);
				continue;
			}
			if (lastBlock)
				break;
			data = "";
			dataLength = "".length();
			partLength = 14;
			pos = -1;
			key = 39;
			lastBlock = true;
		}
		strings = decoded;
	}
  }
