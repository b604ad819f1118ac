/*
 * The OK button of the GCM error dialogs. Based on the dialog ID given at construction, it opens
 * the system add-account screen for a missing account or the sync settings screen for an
 * authentication failure, starting it from the game activity.
 */
package com.minelor.spartanwar;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsClickListener implements
DialogInterface.OnClickListener {

	final GameActivity activity;
	final int id;

	SettingsClickListener(GameActivity activity, int id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = null;
		switch (id) {
		case GameActivity.DIALOG_GCM_ERROR_ACCOUNT_MISSING:
			intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
			break;
		case GameActivity.DIALOG_GCM_ERROR_AUTHENTICATION_FAILED:
			intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
			break;
		}
		activity.startActivity(intent);
	}

}
