/*
 * Runs the import step of a database wizard in the background. The constructor registers the task
 * as the wizard's running task. computeResult imports either from a zip when pathMode is 0 or from
 * the connection described by the wizard's fields, reporting progress to the payload as a
 * ProgressListener. onFinished stores the returned database in the wizard, then updates the
 * progress bar, settings flags and controls according to whether a path was chosen and the import
 * succeeded.
 */
package com.cynedor.ui2;

import com.cynedor.ui.ProgressListener;
import com.cynedor.util.AppLog;
import com.cynedor.util.CancellableTask;
import com.cynedor.util.Settings;

class UpdateTask extends CancellableTask {
	final ActionPanel owner;
	private static final String[] strings;
	UpdateTask(ActionPanel p) {
		super();
		owner = p;
		// Registers this task with the wizard before it runs, so the wizard can reach it, for
		// example to cancel it.
		p.owner.running = this;
	}

	@Override
	public Object computeResult() {
		ReaderDatabase database = null;
		try
		{
			DatabaseWizard wizard = owner.owner;
			// Without a selected path no import happens and the task returns null.
			if(wizard.selectedPath != null)
			{
				if(wizard.pathMode == 0)
				{
					database = AppContext.getDatabase().importZip(wizard.selectedPath,wizard.outputPath,wizard.primary,(ProgressListener)getPayload());
				}
				else
				{
					database = AppContext.getDatabase().importSource(wizard.outputPath,wizard.connectionName,wizard.secondary,wizard.connectionType,wizard.databaseLocation,wizard.userName,wizard.password,(ProgressListener)getPayload());
				}
			}
			// Runs even when no import took place.
			if(wizard.dependent)
			{
				AppContext.getDatabase().onOpened();
			}
		}
		catch(Exception u)
		{
			// Any import failure is only logged; the null result makes onFinished take the failure
			// message path.
			AppLog.rootLog.debug(u,u);
		}
		return database;
	}

	@Override
	public void onFinished() {
		DatabaseWizard wizard = owner.owner;
		wizard.database = (ReaderDatabase)getResult();
		Settings[] settingsList = AppContext.getSettingsArray();
		wizard.progressBar.reset();
		// When getSettingsArray() returns null, each branch below returns early. Otherwise control
		// falls through to the next block.
		if(wizard.selectedPath != null)
		{
			if(wizard.database != null)
			{
				wizard.progressBar.setMessage(strings[4]);
				owner.getSettings().put(strings[3],strings[0]);
				ActionPanel.setDone(owner,true);
				DatabaseWizard.getControls(wizard).update();
				if(settingsList == null)
					return;
			}
			wizard.progressBar.setMessage(strings[5]);
			owner.getSettings().put(strings[1],"");
			if(settingsList == null)
				return;
		}
		// Reached when no path was selected. The task stores a settings value, clears the busy
		// state and refreshes the wizard controls.
		owner.getSettings().put(strings[1],strings[2]);
		ActionPanel.setBusy(owner,false);
		DatabaseWizard.getControls(wizard).update();
	}

	@Override
	public void cancel() {
		super.cancel();
	}


	static {
		// decode the packed string table
		String[] temp = new String[6];
		// Fills the six-entry strings table. Each chunk has its characters XORed with base ^ a
		// mask chosen by position mod 7, and the character after a chunk gives the next chunk's
		// length. A second pass uses base 81 and a first chunk length of 14.
		int temppos = 0;
		String tempstr = "";
		int templength = "".length();
		int chunkLength = 7;
		int offset = -1;
		int base = 22;
		boolean secondPart = false;
		while(true)
		{
			offset++;
			char[] cstr = tempstr.substring(offset, offset + chunkLength).toCharArray();
			int stroff = 0;
			do
			{
				int mask;
				switch(stroff % 7)
				{
				case 0:
					mask = 39;
					break;
				case 1:
					mask = 93;
					break;
				case 2:
					mask = 83;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 111;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 86;
					break;
				}
				cstr[stroff] = (char)(cstr[stroff] ^ (base ^ mask));
				stroff++;
			}
			while(stroff < cstr.length);
			temp[temppos++] = new String(cstr).intern();
			offset += chunkLength;
			if(offset < templength)
			{
				chunkLength = tempstr.charAt(offset);
				continue;
			}
			if(secondPart)
				break;
			tempstr = "";
			templength = "".length();
			chunkLength = 14;
			offset = -1;
			base = 81;
			secondPart = true;
		}
		strings = temp;
	} 

}
