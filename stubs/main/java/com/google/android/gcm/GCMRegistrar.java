/*
 * Stand-in for the GCM client library's GCMRegistrar: keeps the registration id and the
 * "registered on our server" mark in the app's preferences and asks the push service (here
 * PushService) to register or unregister.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	/** Checks the device: API level 8 and a GCMBaseIntentService declared in the manifest. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8");
		service(context);
	}

	/** Class name of the app's GCMBaseIntentService, as the manifest declares it. */
	static String service(Context context) {
		ServiceInfo[] services;
		try {
			services = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 0; services != null && i < services.length; i++) {
			try {
				if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(services[i].name, false, context.getClassLoader())))
					return services[i].name;
			} catch (ClassNotFoundException e) {
			}
		}
		throw new IllegalStateException("No GCMBaseIntentService declared in the manifest");
	}

	/** Stored registration id, "" when none. */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	static void store(Context context, String regId) {
		prefs(context).edit().putString("regId", regId).commit();
	}

	/** Registers with the sender ids; the id comes back to the service's registered callback. */
	public static void register(Context context, String... senderIds) {
		PushService.register(context, senderIds);
	}

	/** Unregisters; the service's unregistered callback follows. */
	public static void unregister(Context context) {
		PushService.unregister(context);
	}

	/** Is registered on the app's server. */
	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	/** Sets registered on the app's server. */
	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}

	/** Release on shutdown: drops the deliveries and retries still pending. */
	public static void onDestroy(Context context) {
		PushService.release();
	}
}
