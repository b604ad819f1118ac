/*
 * Stand-in for the Apsalar analytics SDK's Apsalar class (its jar is not served): no analytics
 * service is rebuilt; sessions and events it receives are recorded in `received`.
 */
package com.apsalar.sdk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Apsalar {
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	private static boolean inSession = false;

	public static synchronized void startSession(Context context) {
		inSession = true;
		received.add("startSession(" + context.getClass().getSimpleName() + ")");
	}

	public static synchronized void endSession(Context context) {
		// An end without a started session is not a session.
		if (inSession) {
			inSession = false;
			received.add("endSession(" + context.getClass().getSimpleName() + ")");
		}
	}

	public static void event(String name, Object... values) {
		received.add("event(" + name + ", " + Arrays.toString(values) + ")");
	}
}
