/*
 * Posted from initEngines to run one second after startup. It logs and then starts GCM
 * registration for the activity through GcmUtils.
 */
package com.minelor.spartanwar;

import com.minelor.spartanwar.google.gcm.GcmUtils;
import com.minelor.spartanwar.utils.system.AppLog;

class RegisterGcmTask implements Runnable {

	final GameActivity activity;

	RegisterGcmTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		AppLog.logDebug("GameActivity", "start to registerGCMService");
		GcmUtils.register(activity);
	}

}
