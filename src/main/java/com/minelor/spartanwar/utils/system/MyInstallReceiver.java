/*
 * Forwards the install broadcast this receiver gets, with the same context and intent, to a new
 * Tracker and a new ApsalarReceiver in turn. Each call sits in its own try block, so if the first
 * throws, the error is logged and the second still runs.
 */
package com.minelor.spartanwar.utils.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.apsalar.sdk.ApsalarReceiver;
import com.mobileapptracker.Tracker;

public class MyInstallReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		AppLog.logDebug("MyInstallReceiver", String.format("Recive GP install broadcast, intent: %s", intent.toString()));
		try
		{	// MAT
			Tracker receiver = new Tracker();
			receiver.onReceive(context, intent);
		}
		catch (Exception e)
		{
			AppLog.logException("MyInstallReceiver", e);
		}

		try
		{	// Apsalar
			ApsalarReceiver apsalarReceiver = new ApsalarReceiver();
			apsalarReceiver.onReceive(context, intent);
		}
		catch (Exception e)
		{
			AppLog.logException("MyInstallReceiver", e);
		}
	}
}
