/*
 * The "remind me later" button of the GCM error dialogs. It sets a static flag that makes
 * GCMIntentService.onError only log for the rest of the process.
 */
package com.minelor.spartanwar;

import android.content.DialogInterface;

class IgnoreErrorsClickListener implements
DialogInterface.OnClickListener {

	final GameActivity activity;

	IgnoreErrorsClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GCMIntentService.suppressErrorDialogs = true;
	}

}
