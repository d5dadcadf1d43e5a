package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.util.Settings;
import com.cynedor.ui.ActionButton;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.ProgressPanel;
import com.cynedor.state.TabbedPane;

public class OptionsDialog extends ControlledDialog {
	
	protected ViewController model;
	
	public void setReady(boolean connected) {
		ready = connected;		
	}

	protected ModeOptionsPage generalPage;
	
	protected FilePickerPanel displayPage;
	
	protected FolderPage layoutPage;
	
	protected OptionsPanel2 fontPage;

	protected StartupOptionsPanel colorPage;
	
	protected ComboOptionsPage printPage;
	
	protected PreferencesPanel searchPage;
	
	protected StatusPanel storagePage;

	protected FileOpenPanel cachePage;

	protected StatisticsPanel updatePage;

	protected ProgressPanel buttonPanel;
	
	private ActionButton actionButton;

	/** The Back, Next, Finish and Cancel buttons under the pages. */
	protected WizardButtons controls;

	private boolean dirty;
	
	private boolean ready;

	
	
	public OptionsDialog(MainWindow owner,ViewController model) {
		super(owner,Settings.getInstance().getString(strings[6]),true);
		this.model=model;
		centerOnScreen(resources.getDimension(strings[0],new Dimension(550,500)));
		this.controller=new TabbedPane(this,strings[11]);
		controls = new WizardButtons(this, controller);
		this.generalPage=new ModeOptionsPage(this);
		controller.addTab(strings[8],generalPage);
		displayPage =new FilePickerPanel(this);
		controller.addTab(strings[3],displayPage);
		layoutPage=new FolderPage(this);
		controller.addTab(strings[1],layoutPage);
		fontPage=new OptionsPanel2(this);
		controller.addTab(strings[12],fontPage);
		colorPage =new StartupOptionsPanel(this);
		controller.addTab(strings[5],colorPage);
		printPage =new ComboOptionsPage(this);
		controller.addTab(strings[14],printPage);
		searchPage =new PreferencesPanel(this);
		controller.addTab(strings[7],searchPage);
 		storagePage =new StatusPanel(this);
		controller.addTab(strings[13],this.storagePage);	
		cachePage=new FileOpenPanel(this);
		controller.addTab(strings[2],this.cachePage);
		this.updatePage =new StatisticsPanel(this);
		controller.addTab(strings[9],this.updatePage);
		controller.layoutTabs();
		generalPage.getSettings().put(strings[4],new Integer(resources.getInt(strings[15])));
		displayPage.refreshPath();
		this.ready=false;
		this.dirty=false;
		//and now we set the layout
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(strings[10],this.controller);
		getContentPane().add(controls, BorderLayout.SOUTH);
		controls.update();
	}

	/** @return the wizard buttons the pages update */
	static WizardButtons getControls(OptionsDialog dialog) {
		return dialog.controls;
	}

	/** Keeps the action button of the progress page. */
	static void attachButton(OptionsDialog dialog, ActionButton button) {
		dialog.actionButton = button;
	}

	/** @return the action button of the progress page */
	static ActionButton getStartButton(OptionsDialog dialog) {
		return dialog.actionButton;
	}

	/** @return true once the dialog was set ready (the alternate pages apply) */
	static boolean isAlternateMode(OptionsDialog dialog) {
		return dialog.ready;
	}
	
	/**
	 * post a dirty flag
	 * @param dirty
	 */
	public void setDirty(boolean dirty){
		this.dirty=dirty;
	}

	/**
	 * @return an instance to this
	 */
	private OptionsDialog self(){
		return this;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[16];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u000e';
		int position = -1;
		int key = 124;
		boolean lastBlock = false;
		// two packed blocks, each a run of length-prefixed parts XORed with the block key and a 7-step mask
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 4;
					break;
				case 2:
					mask = 118;
					break;
				case 3:
					mask = 103;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 14;
					break;
				default:
					mask = 17;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			lastBlock = true;
			packed = "";
			packedLength = packed.length();
			partLength = '\u0005';
			position = -1;
			key = 59;
		}
		strings = decoded;
	}
		
	
 }
