/*
 * Queued by CommonUtils.release onto the GL view's thread, where it calls the native releaseJNI.
 */
package com.minelor.spartanwar.utils.common;

final class ReleaseTask implements Runnable{
	@Override
	public void run() {
		CommonUtils.releaseJNI();			
	}
}
