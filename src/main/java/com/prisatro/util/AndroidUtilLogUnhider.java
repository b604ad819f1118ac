package com.prisatro.util;

/**
 * Reaches android.util.Log from code where the simple name Log means com.prisatro.util.Log.
 */
final class AndroidUtilLogUnhider {
	static int println(int priority, String tag, String msg) {
		return android.util.Log.println(priority, tag, msg);
	}
}
