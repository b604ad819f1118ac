/*
 * Stand-in for the device's push service (Google's GCM service that the client library talks to).
 * It hands out registration ids and, like the real service, delivers the registration,
 * unregistration, message and error intents to the app's GCMBaseIntentService a moment later,
 * through Context.startService on the main thread. message and error let a run or test push.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class PushService {
	private static Handler handler;

	private static synchronized Handler handler() {
		if (handler == null || handler.getLooper() != Looper.getMainLooper())
			handler = new Handler(Looper.getMainLooper());
		return handler;
	}

	static void register(Context context, String[] senderIds) {
		if (senderIds == null || senderIds.length == 0)
			throw new IllegalArgumentException("No sender ids");
		deliver(context, new Intent(GCMBaseIntentService.REGISTRATION).putExtra("registration_id", "APA91-" + UUID.randomUUID()));
	}

	static void retry(Context context, String[] senderIds) {
		final Context app = context.getApplicationContext();
		final String[] ids = senderIds;
		handler().postDelayed(new Runnable() {
			public void run() {
				register(app, ids);
			}
		}, 3000);
	}

	static void unregister(Context context) {
		deliver(context, new Intent(GCMBaseIntentService.REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	/** Pushes a message with these extras (e.g. message, project, url, need_alert). */
	public static void message(Context context, Bundle extras) {
		deliver(context, new Intent(GCMBaseIntentService.RECEIVE).putExtras(extras));
	}

	/** Answers the registration with an error id (e.g. ACCOUNT_MISSING, AUTHENTICATION_FAILED). */
	public static void error(Context context, String errorId) {
		deliver(context, new Intent(GCMBaseIntentService.REGISTRATION).putExtra("error", errorId));
	}

	static void release() {
		handler().removeCallbacksAndMessages(null);
	}

	private static void deliver(Context context, final Intent intent) {
		final Context app = context.getApplicationContext();
		intent.setClassName(app, GCMRegistrar.service(app));
		handler().post(new Runnable() {
			public void run() {
				app.startService(intent);
			}
		});
	}
}
