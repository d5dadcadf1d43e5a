/*
 * Runnable that copies one ResultEvent onto the owner's progress bar: the index sets the maximum,
 * the code minus one sets the value, a non-blank message replaces the bar text, and the bar stops
 * on the last event.
 */
package com.cynedor.app.lifecycle;

import com.cynedor.ui.ResultEvent;
import com.cynedor.util.StringUtil;

/*
* 	Pushes one progress event to the progress bar of a BackupController.
*/
class ProgressUpdater implements Runnable
 {
final BackupController owner;
final ResultEvent progress;
Object params[];
ProgressUpdater(BackupController owner,ResultEvent progress)
	{
	this.owner=owner;this.progress=progress;this.params=new Object[2];
	}
	@Override
	public void run()
		{
		// Does nothing when the owner has no bar.
		if(owner.progressUi.bar==null)return;
		params[0]=new Integer(progress.getCode());
		params[1]=new Integer(progress.getIndex());
		// Code 3 with index 5 shows value 2 of maximum 5.
		int count=progress.getCode()-1; 
		owner.progressUi.bar.setMaximum(progress.getIndex());

		owner.progressUi.bar.setValue(count);
		String mesg=progress.getMessage();
		if(!StringUtil.isBlank(mesg))
			{owner.progressUi.bar.setMessage(mesg);
			}
		// Code equal to index, such as 5 of 5, marks the last event.
		if(progress.getCode() ==progress.getIndex())
		{	 owner.progressUi.bar.stop();}
		}
	}
