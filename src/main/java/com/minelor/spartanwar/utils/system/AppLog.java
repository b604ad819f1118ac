package com.minelor.spartanwar.utils.system;

import android.util.Log;

// Only errors are written to the log; the other levels are discarded.
public class AppLog
{
	/**
	 * Exceptions go out as full stack traces at error level, so unlike the lower levels they are
	 * never discarded.
	 */
	public static void logException(String tag, Exception ex)
	{
		String stackText = Log.getStackTraceString(ex);
		logError(tag, stackText);
	}
	
	public static void logError(String tag, String text)
	{
		Log.e(tag, text);
	}
	
	public static void logWarning(String tag, String text)
	{
	}
	
	public static void logInfo(String tag, String text)
	{
	}
	
	public static void logDebug(String tag, String text)
	{
	}
	
	public static void logVerbose(String tag, String text)
	{
	}
}
