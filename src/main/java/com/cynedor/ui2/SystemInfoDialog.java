/*
 * Builds a dialog with two tabs of read-only runtime details: a version string, a label chosen by
 * run mode, the VM version, a ready flag, a file path and the file's size, a user directory, the
 * default locale, and heap figures from Runtime. The constructor stores the given Settings and
 * then calls buildLayout. buildLayout builds both tab panels, fills every field once from
 * Settings, system properties and Runtime, logs the memory figures, and adds the tabs to the
 * content pane. Button clicks come back through actionPerformed, which matches action-command
 * strings taken from the static STRINGS table.
 */
package com.cynedor.ui2;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.cynedor.help.HelpManager;
import com.cynedor.ui.ButtonDialog;
import com.cynedor.ui.ContextTextField;
import com.cynedor.ui.LocalizedLabel;
import com.cynedor.ui.MainWindow;
import com.cynedor.util.AppLog;
import com.cynedor.util.Settings;

//SystemInfoDialog
/**
 * Displays system and VM information.
 */
public class SystemInfoDialog
extends ButtonDialog
implements ActionListener, ChangeListener
{
	/**
	 * Supplies the version, ready flag and user directory for the first tab; it must be set before
	 * buildLayout runs.
	 */
	private Settings info;
	private JTabbedPane tabs;
	private ContextTextField versionText;
	private ContextTextField runtimeTypeText;
	private ContextTextField vmVersionText;
	private JCheckBox enabledToggle;
	private ContextTextField pathText;
	private ContextTextField userText;
	private ContextTextField localeText;
	private ContextTextField sizeText;
	private ContextTextField maxMemoryText;
	private ContextTextField usedMemoryText;
	private ContextTextField totalMemoryText;
	private ContextTextField freeMemoryText;

	public SystemInfoDialog(MainWindow mainWindow, Settings info)
	{
		// The title comes from the Settings singleton rather than the info argument. STRINGS is
		// already filled here because the static initializer runs before any constructor.
		super(mainWindow, Settings.getInstance().getString(STRINGS[2]), true);
		this.info=info;
		// This call must follow the assignment above, because buildLayout reads info straight
		// away.
		this.buildLayout();
	}
	// Builds the dialog's user interface.
	private void buildLayout()
	{
		centerOnScreen(400, 500);

		// Each button gets its own action command and this dialog as its listener, so
		// actionPerformed can tell the buttons apart by command string alone.
		okButton.setActionCommand(STRINGS[12]);
		okButton.addActionListener(this);
		helpButton.setActionCommand(STRINGS[7]);
		helpButton.addActionListener(this);
		cancelButton.setActionCommand(STRINGS[25]);
		cancelButton.addActionListener(this);

		tabs=new JTabbedPane();
		// When the tab titles do not fit on one line, they wrap onto extra rows instead of
		// scrolling.
		tabs.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		tabs.addChangeListener(this);

		// First tab: version, runtime and environment details.
		{
			GridBagLayout layout=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			JPanel panel=new JPanel(layout);
			// x is the column and y is the row. Each row puts a label in column 0 and a field in
			// column 1, then resets x to 0 and increments y.
			int x=0, y=0;
			c.anchor=GridBagConstraints.NORTHWEST;
			c.fill=GridBagConstraints.BOTH;
			// One constraints object is reused for every component. This works because
			// GridBagLayout.setConstraints stores a copy, but every property that differs must be
			// set again before each call.
			c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f;
			c.weighty=0f;

			LocalizedLabel versionLabel=new LocalizedLabel(STRINGS[23]);
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			layout.setConstraints(versionLabel, c); panel.add(versionLabel);

			versionText=new ContextTextField();
			versionText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			// Fields get weightx 0.1 and labels get 0, so all extra width goes to the field
			// column.
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(versionText, c); panel.add(versionText);
			x=0; y++;

			LocalizedLabel runtimeTypeLabel=new LocalizedLabel(STRINGS[21]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(runtimeTypeLabel, c); panel.add(runtimeTypeLabel);

			runtimeTypeText=new ContextTextField();
			runtimeTypeText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(runtimeTypeText, c); panel.add(runtimeTypeText);
			x=0; y++;

			LocalizedLabel vmVersionLabel=new LocalizedLabel(STRINGS[31]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(vmVersionLabel, c); panel.add(vmVersionLabel);

			vmVersionText=new ContextTextField();
			vmVersionText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(vmVersionText, c); panel.add(vmVersionText);
			x=0; y++;

			LocalizedLabel enabledLabel=new LocalizedLabel(STRINGS[17]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(enabledLabel, c); panel.add(enabledLabel);

			enabledToggle=new JCheckBox();
			// This starts unchecked; the real value is set from info.isReady() once every tab has
			// been built.
			enabledToggle.setSelected(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(enabledToggle, c); panel.add(enabledToggle);
			x=0; y++;

			LocalizedLabel pathLabel=new LocalizedLabel(STRINGS[27]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(pathLabel, c); panel.add(pathLabel);

			pathText=new ContextTextField();
			pathText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(pathText, c); panel.add(pathText);
			x=0; y++;

			LocalizedLabel userLabel=new LocalizedLabel(STRINGS[18]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(userLabel, c); panel.add(userLabel);

			userText=new ContextTextField();
			userText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(userText, c); panel.add(userText);
			x=0; y++;

			LocalizedLabel localeLabel=new LocalizedLabel(STRINGS[9]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(localeLabel, c); panel.add(localeLabel);

			localeText=new ContextTextField();
			localeText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(localeText, c); panel.add(localeText);
			x=0; y++;

			// This empty label in the last row has the only non-zero weighty, so it takes all
			// spare height and keeps the rows above at the top. Without it, GridBagLayout would
			// centre the rows vertically.
			LocalizedLabel spacerLabel=new LocalizedLabel();
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(0/*top*/, 0/*left*/, 0/*bottom*/, 0/*right*/);
			c.weightx=0f; c.weighty=0.1;
			layout.setConstraints(spacerLabel, c); panel.add(spacerLabel);

			// The tab title is looked up through resources, while the labels receive their keys
			// directly.
			tabs.addTab(resources.getString(STRINGS[1]), panel);
		}

		// Second tab: VM memory details.
		{
			GridBagLayout layout=new GridBagLayout();
			GridBagConstraints c=new GridBagConstraints();
			JPanel panel=new JPanel(layout);
			int x=0, y=0;
			c.anchor=GridBagConstraints.NORTHWEST;
			c.fill=GridBagConstraints.BOTH;
			c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f;
			c.weighty=0f;

			LocalizedLabel sizeLabel=new LocalizedLabel(STRINGS[16]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(sizeLabel, c); panel.add(sizeLabel);

			sizeText=new ContextTextField();
			sizeText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(sizeText, c); panel.add(sizeText);
			x=0; y++;

			LocalizedLabel maxMemoryLabel=new LocalizedLabel(STRINGS[5]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(maxMemoryLabel, c); panel.add(maxMemoryLabel);

			maxMemoryText=new ContextTextField();
			maxMemoryText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(maxMemoryText, c); panel.add(maxMemoryText);
			x=0; y++;

			LocalizedLabel usedMemoryLabel=new LocalizedLabel(STRINGS[4]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			// The larger 30-pixel top inset, used for both label and field, sets the
			// used/total/free group apart from the size and maximum rows above it.
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(30/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(usedMemoryLabel, c); panel.add(usedMemoryLabel);

			usedMemoryText=new ContextTextField();
			usedMemoryText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(30/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(usedMemoryText, c); panel.add(usedMemoryText);
			x=0; y++;

			LocalizedLabel totalMemoryLabel=new LocalizedLabel(STRINGS[26]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(totalMemoryLabel, c); panel.add(totalMemoryLabel);

			totalMemoryText=new ContextTextField();
			totalMemoryText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(totalMemoryText, c); panel.add(totalMemoryText);
			x=0; y++;

			LocalizedLabel freeMemoryLabel=new LocalizedLabel(STRINGS[14]);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(10/*top*/, 10/*left*/, 3/*bottom*/, 3/*right*/);
			c.weightx=0f; c.weighty=0f;
			layout.setConstraints(freeMemoryLabel, c); panel.add(freeMemoryLabel);

			freeMemoryText=new ContextTextField();
			freeMemoryText.setEditable(false);
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=GridBagConstraints.REMAINDER; c.gridheight=1;
			c.fill=GridBagConstraints.HORIZONTAL; c.insets=new Insets(10/*top*/, 0/*left*/, 3/*bottom*/, 10/*right*/);
			c.weightx=0.1; c.weighty=0f;
			layout.setConstraints(freeMemoryText, c); panel.add(freeMemoryText);
			x=0; y++;

			LocalizedLabel spacerLabel=new LocalizedLabel();
			c.anchor=GridBagConstraints.NORTHWEST;
			c.gridx=x++; c.gridy=y; c.gridwidth=1; c.gridheight=1;
			c.fill=GridBagConstraints.BOTH; c.insets=new Insets(0/*top*/, 0/*left*/, 0/*bottom*/, 0/*right*/);
			c.weightx=0f; c.weighty=0.1;
			layout.setConstraints(spacerLabel, c); panel.add(spacerLabel);

			tabs.addTab(resources.getString(STRINGS[29]), panel);
		}

		{
			// Initially populate content.
			versionText.setText(info.getVersion());
			// Modes 1, 2 and 3 each pick their own label text. Any other value, including 0 or a
			// negative number, falls through to the default entry.
			switch(Settings.getMode())
			{
				case 1:
					runtimeTypeText.setText(STRINGS[15]);
				break;
				case 3:
					runtimeTypeText.setText(STRINGS[24]);
				break;
				case 2:
					runtimeTypeText.setText(STRINGS[22]);
				break;
				default:
					runtimeTypeText.setText(STRINGS[28]);
				break;
			}
			// This reads the standard java.vm.version system property of the running VM.
			vmVersionText.setText(System.getProperty("java.vm.version"));
			// The shown text is a resource prefix followed directly by the file path, with no
			// separator added in between.
			pathText.setText(resources.getString(STRINGS[8])+Settings.getFilePath());
			enabledToggle.setSelected(info.isReady());
			userText.setText(info.getUserDirectory());
			localeText.setText(Locale.getDefault().toString());
			// File.length() gives 0 when the file does not exist, so a missing file shows as size
			// 0. NumberFormat uses the default locale's grouping; in a US locale, for example,
			// 1234567 shows as 1,234,567.
			sizeText.setText(NumberFormat.getInstance().format(new File(Settings.getFilePath()).length()));
			// Runtime.maxMemory() returns Long.MAX_VALUE when there is no limit. That value is
			// mapped to -1 so the branch below can show a text entry instead of a huge number.
			long maxMemory=Runtime.getRuntime().maxMemory()==Long.MAX_VALUE ? -1 : Runtime.getRuntime().maxMemory();
			// -1 means no limit is known.
			if (maxMemory==-1) {
				maxMemoryText.setText(STRINGS[3]);
			} else {
				maxMemoryText.setText(NumberFormat.getInstance().format(maxMemory));
			}
			// Total and free memory are each read only once, so used equals total minus free
			// across all three fields. For example, total 64,000,000 and free 20,000,000 give used
			// 44,000,000; reading them again could drift because the heap changes between calls.
			long totalMemory=Runtime.getRuntime().totalMemory(), freeMemory=Runtime.getRuntime().freeMemory();
			usedMemoryText.setText(NumberFormat.getInstance().format(totalMemory-freeMemory));
			totalMemoryText.setText(NumberFormat.getInstance().format(totalMemory));
			freeMemoryText.setText(NumberFormat.getInstance().format(freeMemory));
			// The log line is built from the texts already shown, so it matches the dialog
			// exactly.
			AppLog.rootLog.debug(STRINGS[30]+usedMemoryText.getText()+STRINGS[10]+totalMemoryText.getText()+STRINGS[11]+freeMemoryText.getText());
		}

		// The tab pane goes into the content pane, with a table entry as its layout constraint.
		this.getContentPane().add(tabs, STRINGS[20]);
	}
	// Invoked when component fires action event.
	@Override
	public void actionPerformed(ActionEvent event)
	{
		{ if (event.getActionCommand().equals(STRINGS[6])) {
			// mark as hidden and close.
			this.hidden=true;
			// hidden is set before dispose, so anything that checks it after closing sees the
			// dialog as hidden.
			this.dispose();
			// The commands are checked one after another, and the first match returns. A command
			// that matches none of the three does nothing.
			return;
		}}
		{ if (event.getActionCommand().equals(STRINGS[0]))
		{ // done.
			// This closes the dialog without setting hidden.
			this.dispose();
			return;
		}}
		{if (event.getActionCommand().equals(STRINGS[13])) {
			// display help.
			HelpManager.launchViewTopic(this, STRINGS[19]);
		}}
	}
	// Invoked when component fires change event.
	@Override
	public void stateChanged(ChangeEvent event)
	{
		tabs.getSelectedIndex();
	}

	/**
	 * Holds 32 strings that are filled once by the static initializer below. Every lookup in this
	 * class goes through a fixed index into this table.
	 */
	private static final String[] STRINGS;
	// Decodes the string table.
	static
	{
		// count is the next free slot; each decoded chunk fills one slot in order across both
		// parts.
		String[] decoded=new String[32];
		int count=0;
		String encoded="";
		int encodedLength=encoded.length();
		// The first chunk in each part has a fixed length. Every later length is read from the
		// character just after the previous chunk.
		int chunkLength=6;
		int position=-1;
		int key=115;
		boolean lastPart=false;
		while (true)
		{
			// position is incremented before the substring is taken, which skips the character
			// that held the chunk length.
			position++;
			char[] chars=encoded.substring(position, position+chunkLength).toCharArray();
			int index=0;
			do
			{
				int mask;
				// The mask cycles through seven values by character index within the chunk. Each
				// character is XORed with the current key combined with that mask.
				switch (index%7)
				{
					case 0:
						mask=46;
					break;
					case 1:
						mask=55;
					break;
					case 2:
						mask=26;
					break;
					case 3:
						mask=69;
					break;
					case 4:
						mask=119;
					break;
					case 5:
						mask=3;
					break;
					default:
						mask=118;
					break;
				}
				chars[index]=(char)(chars[index]^(key^mask));
				index++;
			} while (index<chars.length);
			// Each result is interned, so equal strings share one instance; actionPerformed still
			// compares them with equals.
			decoded[count++]=new String(chars).intern();
			position+=chunkLength;
			// If there is more input in the current part, the next chunk length is read and the
			// loop continues.
			if (position<encodedLength)
			{
				chunkLength=encoded.charAt(position);
				continue;
			}
			// The loop ends only after the second part has been used up.
			if (lastPart)
			{
				break;
			}
			// switch to the second encoded part.
			encoded="";
			encodedLength=encoded.length();
			// The second part starts with its own first-chunk length and key, and position
			// restarts at -1 so that the pre-increment lands on 0.
			chunkLength=13;
			position=-1;
			key=37;
			lastPart=true;
		}
		// The table is published only after both parts have been decoded.
		STRINGS=decoded;
	}
}
