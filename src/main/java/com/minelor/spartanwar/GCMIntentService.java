/*
 * Receives push events from the GCM client library. Registration changes are forwarded to the game
 * server through GcmUtils. GCM errors can raise settings dialogs inside the game. A message for
 * the expected project is Base64-decoded, then shown in one of two ways: as an alert activity or
 * system notification when the game is missing or in the background, or as an in-game confirm
 * dialog otherwise. The service reads static state owned by GameActivity (instance, inBackground
 * and uiHandler), so its behaviour depends on how far the game's lifecycle has progressed.
 */
package com.minelor.spartanwar;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.google.gcm.GCMMessageActivity;
import com.minelor.spartanwar.google.gcm.GcmUtils;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.network.NetUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.minelor.spartanwar.utils.system.AppLog;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Set by the "remind me later" button of a GCM error dialog. Once true, onError only logs for
	 * the rest of the process.
	 */
	public static boolean suppressErrorDialogs = false;
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}


	/**
	 * URL-decodes the text and turns spaces back into '+', since '+' is a Base64 character. It
	 * then Base64-decodes and reads the result as UTF-8. Any failure is logged and yields the
	 * empty string instead of null.
	 */
	private String decodeMessage(String message) {
		String result = "";
		try {
			result = new String(Base64.decode(NetUtils.urlDecode(message).replace(" ", "+"), Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			AppLog.logException("GCMIntentService", e);
		}
		return result;
	}
	@Override
	protected void onDeletedMessages(Context context, int total) {
		AppLog.logDebug("GCMIntentService",
						"Received deleted messages notification, deleted count: " + total);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		AppLog.logVerbose("GCMIntentService", "onMessage");
		String message = intent.getStringExtra("message");
		String project = intent.getStringExtra("project");
		// Only messages with a non-empty body and the expected project value are handled; anything
		// else is logged and dropped.
		if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(project) && project.equals("ke1_tango")) {
			String url = intent.getStringExtra("url");
			String need_alert = intent.getStringExtra("need_alert");
			String decode_message = decodeMessage(message);
			// The URL is optional, and decode_url stays null when the extra is absent, so later
			// code can test for it.
			String decode_url = url == null ? null : decodeMessage(url);
			AppLog.logDebug("GCMIntentService", String.format("GCM Receive original_msg:%s, decode_msg: %s, original_url: %s, decode_url: %s, project: %s, needAlert: %s, isGameRunning: %s", message, decode_message, url, decode_url, project, need_alert, GameActivity.instance != null));
			// With no running game, or a game in the background, an in-game dialog cannot be
			// shown, so the OS alert or notification route is used.
			if (GameActivity.instance == null || GameActivity.instance.inBackground) {
				if (need_alert != null && Boolean.parseBoolean(need_alert)) {
					AppLog.logDebug("GCMIntentService", "intent to GCMMessageActivity");
					Intent alertIntent = new Intent(this, GCMMessageActivity.class);
					// NEW_TASK is required because the activity is started from a service context
					// rather than from an activity.
					alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					alertIntent.putExtra("message", decode_message);
					if (decode_url != null)
						alertIntent.putExtra("url", decode_url);
					startActivity(alertIntent);
				} else {
					AppLog.logDebug("GCMIntentService", "NotificationUtils generateNotification");
					NotificationUtils.showNotification(this, decode_message, decode_url);
				}
			} else {
				// In the foreground the message becomes a confirm dialog on the activity, built by
				// ShowNotificationTask.
				CommonUtils.runOnUiThread(new ShowNotificationTask(this, decode_message, decode_url));
			}
		} else
			AppLog.logVerbose("GCMIntentService", "null return");
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		AppLog.logDebug("GCMIntentService", "Received recoverable error: " + errorId);
		return super.onRecoverableError(context, errorId);
	}

	// Offers a settings dialog unless the user chose to be reminded later.
	@Override
	public void onError(Context context, String errorId) {
		AppLog.logError("GCMIntentService", "Received error: " + errorId);

		if (suppressErrorDialogs)
			return;

		// The dialogs need the game: before it starts or after destroyGame (which clears instance
		// and uiHandler) the error is only logged.
		if (GameActivity.instance == null)
			return;

		// Each of the two known error ids opens its own dialog, and other ids are only logged. The
		// two branches post their tasks through different mechanisms.
		if ("ACCOUNT_MISSING".equals(errorId)) {
			GameActivity.uiHandler.post(new AccountMissingDialogTask(this));
		} else if ("AUTHENTICATION_FAILED".equals(errorId)) {
			CommonUtils.runOnUiThread(new AuthFailedDialogTask(this));
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		AppLog.logDebug("GCMIntentService", "Device registered: regId = " + registrationId);

		GcmUtils.registerWithServer(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		AppLog.logDebug("GCMIntentService", "onUnregistered: Device unregistered");

		// Server unregistration runs only if GCMRegistrar still records this device as registered
		// on the server.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GcmUtils.unregisterWithServer(context, registrationId);
		} else {
			AppLog.logDebug("GCMIntentService", "Ignoring unregister callback");
		}
	}
}
