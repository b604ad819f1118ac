package com.minelor.spartanwar.utils.system;

import android.content.Context;

/**
 * class that provides the advertising Id to the Java environment.
 */
public class AdvertisingInfo 
{

	static String TAG = "GoogleAdID";
	// Advertising Identifier
	static String adId = "";
	// Google device specific. Value returned by
	// isLimitAdTrackingEnabled()
	static boolean limitAdTracking = false;
	// 0: the thread is still running
	// 1: OK, succeed
	// 2: fetching failed
	static int fetchStatus = 0;

	/**
	 * returns the advertising id
	 * 
	 * @return String equal to advertising id
	 */
	public static String getAdId()
	{
		// Empty until a fetch succeeds; a failed fetch keeps the previous value.
		return adId;
	}
	
	/**
	 * Sets the advertisingId by preparing a new thread that fetches it.
	 * 
	 * @param context context used to query the advertising id
	 */
	public static void fetchAdId(Context context)
	{
		// Every call starts a new thread. fetchStatus keeps its earlier value until this fetch
		// finishes.
		new Thread(new AdIdFetcher(context)).start();
	}
}
