package com.prisatro.adutil;

import android.content.Context;

/**
 * Supplied by the host app through AdUtil.updateContext; returns the device's advertising id, or
 * null when it is not known.
 */
public interface IAdvertisingHelper {
	String getAndroidAdvertisingID(Context context);
}
