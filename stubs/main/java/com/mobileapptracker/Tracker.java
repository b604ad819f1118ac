/*
 * Stand-in for MobileAppTracker's Tracker (its jar is not served): the install-referrer receiver
 * and the tracker the game measures sessions, links and purchases with. No tracking service is
 * rebuilt; what it receives is recorded in `received`.
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker extends BroadcastReceiver {
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	private String packageName;

	public Tracker() {
	}

	public Tracker(Context context) {
		packageName = context.getPackageName();
		received.add("init(" + packageName + ")");
	}

	/** The referrer is a URL-encoded query; a malformed one throws, as decoding it must. */
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), StandardCharsets.UTF_8);
		received.add("referrer(" + context.getPackageName() + ", " + referrer + ")");
	}

	public void measureSession() {
		received.add("session(" + packageName + ")");
	}

	public void setReferralSources(Intent intent) {
		received.add("referralSources(" + intent.getDataString() + ")");
	}

	public void measurePurchase(String sku, float price, String currency) {
		received.add("purchase(" + sku + ", " + price + ", " + currency + ")");
	}
}
