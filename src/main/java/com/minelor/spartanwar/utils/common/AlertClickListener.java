/*
 * Handles an alert button press on the UI thread by queueing an AlertCanceledTask onto the GL
 * view's thread, where the native callback runs.
 */
package com.minelor.spartanwar.utils.common;

import android.content.DialogInterface;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.dialog.GameAlertDialog;

class AlertClickListener implements DialogInterface.OnClickListener{
	
	final AlertViewTask task;
	
	AlertClickListener(AlertViewTask task){
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The dialog must be a GameAlertDialog, and the index is read from it rather than from
		// which.
		int buttonIndex = ((GameAlertDialog)dialog).getButtonIndex();
		GameActivity.instance.glView.queueEvent(new AlertCanceledTask(this,buttonIndex));
	}
	
}
