/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent (its jar is not served): no analytics
 * service is rebuilt; it records what the game hands it, with the calling thread, in `received`.
 */
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
	/** One line a call: "method(args) @thread". */
	public static final List<String> received = new CopyOnWriteArrayList<String>();
	private static int openSessions = 0;

	public static synchronized void onStartSession(Context context) {
		openSessions++;
		record("onStartSession(" + context.getClass().getSimpleName() + ", open " + openSessions + ")");
	}

	public static synchronized void onEndSession(Context context) {
		openSessions = Math.max(0, openSessions - 1);
		record("onEndSession(" + context.getClass().getSimpleName() + ", open " + openSessions + ")");
	}

	public static void onError(String errorId, String message, String details) {
		record("onError(" + errorId + ", " + message + ", " + details + ")");
	}

	private static void record(String line) {
		received.add(line + " @" + Thread.currentThread().getName());
	}
}
