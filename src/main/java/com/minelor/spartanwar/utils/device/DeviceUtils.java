/*
 * Settings helpers read and write one private preferences file through the application context set
 * by init, committing each write at once.
 */
package com.minelor.spartanwar.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.minelor.spartanwar.GameActivity;

import java.util.Locale;

/**
 * Storage state, the game's saved settings ("spartan_war_config", which LocalNotificationService
 * also reads) and small formatting helpers.
 */
public class DeviceUtils {
	private static final String PREFS_NAME = "spartan_war_config";
	private static final String KEY_USER_SET_LANGUAGE = "KEY_USER_SET_LANGUAGE";
	/**
	 * Set by init and cleared by release; the preference methods only work between those calls.
	 */
	private static Context context = null;

	public static void init() {
		context = GameActivity.instance.getApplicationContext();
	}

	public static void release() {
		context = null;
	}

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static SharedPreferences getSharedPreferences() {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getSavedLanguage() {
		// Gives "" when the player has never saved a language.
		return getSharedPreferences().getString(KEY_USER_SET_LANGUAGE, "");
	}

	public static void saveSetting(String key, String value) {
		// commit writes to disk before returning, on the calling thread.
		getSharedPreferences().edit().putString(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		getSharedPreferences().edit().putBoolean(key, value).commit();
	}

	public static String getSystemLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** 1536 gives "1.5 KB"; sizes under 1 KB stay in bytes. */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double value = size;
		int unit = 0;
		// Stops at TB: 2^50 bytes gives "1024.0 TB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Byte counts print the raw long, so 1023 gives "1023 B"; Locale.US keeps the dot as the
		// decimal separator.
		return unit == 0 ? size + " B" : String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
