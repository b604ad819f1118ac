/*
 * Runs on the GL view's thread after an alert button press and passes the stored button index to
 * the native callLuaOnAlertViewCanceled.
 */
package com.minelor.spartanwar.utils.common;

class AlertCanceledTask implements Runnable{
	
	final AlertClickListener listener;
	final int buttonIndex;
	
	AlertCanceledTask(AlertClickListener listener,int buttonIndex){
		this.listener = listener;
		this.buttonIndex = buttonIndex;
	}

	@Override
	public void run() {
		CommonUtils.callLuaOnAlertViewCanceled(buttonIndex);
	}		
}
