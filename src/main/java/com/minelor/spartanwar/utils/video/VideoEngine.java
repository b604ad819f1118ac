package com.minelor.spartanwar.utils.video;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.AppLog;

import java.io.File;

/**
 * Static front end to one shared VideoPlaybackController; init must run before any other method,
 * and release leaves the controller null.
 */
public class VideoEngine {
	static VideoPlaybackController movieController = null;

	public static boolean playingMovie = false;

	/**
	 * True from playMovie until PlayMovieTask has attached the video view on the UI thread.
	 */
	static volatile boolean moviePending = false;

	public static void init() {
		movieController = new VideoPlaybackController(GameActivity.instance);
		initJNI();
	}

	public static void pause() {
		movieController.pause();
	}

	public static void resume() {
		movieController.resume();
	}

	public static void release() {
		// Native release is queued on the game thread, while the Java controller is torn down here
		// at once.
		CommonUtils.postToGameThread(new ReleaseJniTask());
		movieController.release();
		movieController = null;
	}

	private static native void initJNI();

	/**
	 * This is the only place playingMovie is cleared, once the controller has no video view and no
	 * play is still waiting for the UI thread.
	 */
	public static boolean isMovieFinished() {
		boolean finished = !moviePending && movieController.isFinished();
		if (finished) {
			playingMovie = false;
		}
		return finished;
	}

	public static void playMovie(String path, boolean skippable) {
		playingMovie = true;
		if(new File(path).exists()) {
		    // Playback creates and attaches views, so it is posted to the UI thread.
		    moviePending = true;
		    CommonUtils.runOnUiThread(new PlayMovieTask(path,skippable));
		}else {
			AppLog.logError("VideoEngine", path + " does not exists!");
		}

	}

	static native void releaseJNI();
}
