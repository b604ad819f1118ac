/*
 * Carries a decoded GCM message and its optional URL to CommonUtils.runOnUiThread while the game
 * is in the foreground. It shows them as a confirm dialog that NotificationUtils builds on the
 * current activity.
 */
package com.minelor.spartanwar;

import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.system.AppLog;

class ShowNotificationTask implements Runnable {

	final GCMIntentService service;
	final String message;
	final String url;

	ShowNotificationTask(GCMIntentService service, String message, String url) {
		this.service = service;
		this.message = message;
		this.url = url;
	}

	@Override
	public void run() {
		AppLog.logDebug("GCMIntentService", "game is not background");
		NotificationUtils.createConfirmDialog(GameActivity.instance, message, url).show();
	}

}
