/*
 * Game-thread task posted by VideoEngine.release to run the native release.
 */
package com.minelor.spartanwar.utils.video;

final class ReleaseJniTask implements Runnable{
		public void run() {
			VideoEngine.releaseJNI();	
		}
}
