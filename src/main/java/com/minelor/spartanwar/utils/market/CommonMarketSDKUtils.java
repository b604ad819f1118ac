package com.minelor.spartanwar.utils.market;

import android.app.Activity;
import android.content.Intent;

import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.minelor.spartanwar.channel.ChannelProvider;
import com.minelor.spartanwar.utils.system.Channel;
import com.mobileapptracker.Tracker;

/**
 * Hands the activity's lifecycle, sessions and purchases to the tracking SDKs: Flurry follows
 * start and stop, Apsalar each resumed session, MobileAppTracker sessions and links; purchases go
 * to both of the latter.
 */
public class CommonMarketSDKUtils {
	static Tracker tracker = null;

	public static void initSdk(Activity activity) {
		tracker = new Tracker(activity.getApplicationContext());
	}

	public static void onStart(Activity activity) {
		FlurryAgent.onStartSession(activity);
	}

	public static void onStop(Activity activity) {
		FlurryAgent.onEndSession(activity);
	}

	public static void onPause(Activity activity) {
		Apsalar.endSession(activity);
	}

	/**
	 * Called on every resume: a new Apsalar session and a MobileAppTracker session.
	 */
	public static void trackSession(Activity activity) {
		Apsalar.startSession(activity);
		tracker.measureSession();
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		tracker.setReferralSources(intent);
	}

	public static void trackPurchase(String sku, float price, String currency) {
		tracker.measurePurchase(sku, price, currency);
		Apsalar.event("purchase", sku, price, currency);
	}

	public static void clearTracker(Activity activity) {
		tracker = null;
	}

	/**
	 * Ready means a channel's own store SDK takes the Back key (its exit screen). Google Play has
	 * none, so there the game keeps Back.
	 */
	public static boolean isReady(Activity activity) {
		return ChannelProvider.getChannel() != Channel.GooglePlay;
	}
}
