package com.minelor.spartanwar;

class AccountMissingDialogTask implements Runnable {
	
	final GCMIntentService service;
	
	AccountMissingDialogTask(GCMIntentService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Runs through uiHandler; GameActivity.instance must be non-null when it runs.
		GameActivity.instance.showDialog(GameActivity.DIALOG_GCM_ERROR_ACCOUNT_MISSING);
	}

}
