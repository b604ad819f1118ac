/*
 * Stand-in for Apsalar's install-referrer receiver (its jar is not served): records the referrer
 * it receives in Apsalar.received.
 */
package com.apsalar.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ApsalarReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Apsalar.received.add("referrer(" + intent.getStringExtra("referrer") + ")");
	}
}
