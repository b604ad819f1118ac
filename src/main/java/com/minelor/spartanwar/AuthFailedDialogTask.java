package com.minelor.spartanwar;

class AuthFailedDialogTask implements Runnable {
	
	final GCMIntentService service;
	
	AuthFailedDialogTask(GCMIntentService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Runs on the UI thread; GameActivity.instance must be non-null when it runs.
		GameActivity.instance.showDialog(GameActivity.DIALOG_GCM_ERROR_AUTHENTICATION_FAILED);
	}

}
