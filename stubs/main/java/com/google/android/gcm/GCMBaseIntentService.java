/*
 * Stand-in for the GCM client library's GCMBaseIntentService: the IntentService that turns the
 * intents of the push service (here PushService) into the app's callbacks.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	static final String REGISTRATION = "com.google.android.gcm.intent.REGISTRATION";
	static final String RECEIVE = "com.google.android.gcm.intent.RECEIVE";
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService-" + senderIds[0]);
		this.senderIds = senderIds;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String error = intent.getStringExtra("error");
		if (RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(context, intent.getIntExtra("total_deleted", 0));
			else
				onMessage(context, intent);
		} else if (error != null) {
			// Only a busy push service is recoverable: the app decides whether registration is retried.
			if (!"SERVICE_NOT_AVAILABLE".equals(error))
				onError(context, error);
			else if (onRecoverableError(context, error))
				PushService.retry(context, senderIds);
		} else if (intent.hasExtra("unregistered")) {
			String old = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.store(context, "");
			onUnregistered(context, old);
		} else {
			String id = intent.getStringExtra("registration_id");
			GCMRegistrar.store(context, id);
			onRegistered(context, id);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onDeletedMessages(Context context, int total);

	/** Recoverable error; true retries the registration. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
