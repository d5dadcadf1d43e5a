package com.cynedor.ui2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import com.cynedor.util.Settings;
import com.cynedor.ui.ControlledDialog;
import com.cynedor.ui.FileChooser;
import com.cynedor.ui.MainWindow;
import com.cynedor.ui.RangeProgressBar;
import com.cynedor.state.TabbedPane;

/**
 * Function: This is the multi tabbed dialog for the Tools Control<br/>
 * <br/>
 */
public class ToolsDialog extends ControlledDialog {


	/**
	 * the list page
	 */
	protected CacheLocationPanel listPage;
	
	/**
	 * the filter page
	 */
	protected CheckOptionsPanel filterPage;
	
	/**
	 * the Source Panel
	 */
	protected DetailsPanel sourcePage;
	
	/**
	 * The export tab
	 */
	protected TaskProgressDialog exportPage;
	
	protected StatusPage backupPage;
	
	
	protected RangeProgressBar tabPane;
	
	protected FileChooser footer;

	/** The Back, Next, Finish and Cancel buttons under the pages. */
	protected WizardButtons controls;
	

	public ToolsDialog(MainWindow owner) {
		super(owner,Settings.getInstance().getString(strings[0]),true);
		
		centerOnScreen(resources.getDimension(strings[2],new Dimension(550,450)));
		this.controller=new TabbedPane(this,strings[8]);
		this.controls=new WizardButtons(this,controller);
		this.listPage =new CacheLocationPanel(this);
		controller.addTab(strings[3],listPage);
		this.filterPage =new CheckOptionsPanel(this);
		controller.addTab(strings[6],this.filterPage);
		this.sourcePage =new DetailsPanel(this);
		controller.addTab(strings[1],this.sourcePage);
		this.exportPage =new TaskProgressDialog(this);
		controller.addTab(strings[4],this.exportPage);
		this.backupPage =new StatusPage(this);
		controller.addTab(strings[7],this.backupPage);
		controller.layoutTabs();

		//and now we set the layout
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(strings[5],this.controller);
		getContentPane().add(controls,BorderLayout.SOUTH);
		controls.update();
	}

	/** @return the wizard buttons the pages update */
	static WizardButtons getControls(ToolsDialog dialog) {
		return dialog.controls;
	}
	
	/**
	 * @return an instance to this
	 */
	private ToolsDialog self(){
		return this;
	}

	private static final String[] strings;

	static {
		String[] decoded = new String[9];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0010';
		int position = -1;
		int key = 106;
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
					mask = 20;
					break;
				case 1:
					mask = 1;
					break;
				case 2:
					mask = 17;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 104;
					break;
				case 5:
					mask = 33;
					break;
				default:
					mask = 119;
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
			partLength = '\u0007';
			position = -1;
			key = 56;
		}
		strings = decoded;
	}
		
	
 }
