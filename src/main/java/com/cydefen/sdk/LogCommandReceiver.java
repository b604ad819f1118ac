package com.cydefen.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives ACTION_VIEW broadcasts with the app's callback scheme (registered by SessionImpl) and
 * hands their log-command URI to LogCommandActivity.
 */
public class LogCommandReceiver extends BroadcastReceiver {
	private static final String TAG = "tango.sdk.LogCommandReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive: " + intent);
		Intent activity = new Intent(context, LogCommandActivity.class);
		activity.setData(intent.getData());
		// Started from a receiver's context, which is not an Activity.
		activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(activity);
	}
}
