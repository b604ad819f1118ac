package com.minelor.spartanwar.utils.audio;

import com.minelor.spartanwar.utils.common.CommonUtils;

/**
 * Front end of the native engine's audio. The engine plays the sound itself; Java pauses, resumes
 * and releases it with the game, each on the game thread.
 */
public class AudioEngine {
	public static void init() {
		initJNI();
	}

	public static void pause() {
		CommonUtils.postToGameThread(new Runnable() {
			public void run() {
				pauseJNI();
			}
		});
	}

	public static void resume() {
		CommonUtils.postToGameThread(new Runnable() {
			public void run() {
				resumeJNI();
			}
		});
	}

	public static void release() {
		CommonUtils.postToGameThread(new Runnable() {
			public void run() {
				releaseJNI();
			}
		});
	}

	private static native void initJNI();

	static native void pauseJNI();

	static native void resumeJNI();

	static native void releaseJNI();
}
