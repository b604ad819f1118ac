package com.minelor.spartanwar;

import android.content.DialogInterface;

class ExitClickListener implements
DialogInterface.OnClickListener {

	final GameActivity activity;

	ExitClickListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Finishing leads to onDestroy, which releases the engines.
		activity.finish();
	}

}
