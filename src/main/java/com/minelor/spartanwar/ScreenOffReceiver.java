package com.minelor.spartanwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by GameActivity for ACTION_SCREEN_OFF: a switched-off screen puts the game in the
 * background, as onStop does.
 */
class ScreenOffReceiver extends BroadcastReceiver {
	private final GameActivity activity;

	ScreenOffReceiver(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			activity.enterBackground();
		}
	}
}
