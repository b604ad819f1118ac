/*
 * Queued by CommonUtils.notifyPause onto the GL view's thread, where it calls the native pause
 * callback.
 */
package com.minelor.spartanwar.utils.common;

final class PauseTask implements Runnable{
	@Override
	public void run() {
		CommonUtils.callLuaOnPause();			
	}
}
