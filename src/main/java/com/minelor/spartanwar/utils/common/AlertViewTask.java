/*
 * Runs on the UI thread for CommonUtils.showAlertView. It builds and shows a non-cancelable
 * GameAlertDialog with one OK button wired to an AlertClickListener, then releases the waiting
 * caller through CommonUtils.lock.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.dialog.GameAlertDialog;

final class AlertViewTask implements Runnable{
	
	final int index;
	final String message;
	
	AlertViewTask(int index,String message){
		this.index = index;
		this.message = message;
	}
	
	@Override
	public void run(){
		synchronized(CommonUtils.lock){
			final GameAlertDialog dialog = new GameAlertDialog(GameActivity.instance);
			dialog.setAlertId(index)
					.setMessage(this.message!=null?this.message:"")
					.setButton(GameActivity.instance.getString(R.string.ok),new AlertClickListener(this) )
					.setCancelable(false);
			dialog.show();
			// Set only after show() returns, so the caller resumes once the dialog has been shown;
			// a null message appears as empty text.
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
