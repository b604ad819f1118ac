/*
 * Queued by CommonUtils.notifyResume onto the GL view's thread, where it calls the native resume
 * callback.
 */
package com.minelor.spartanwar.utils.common;

final class ResumeTask implements Runnable{
	@Override
	public void run() {
		CommonUtils.callLuaOnResume();			
	}
}
