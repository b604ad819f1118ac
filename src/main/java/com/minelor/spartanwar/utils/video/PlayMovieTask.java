package com.minelor.spartanwar.utils.video;

/**
 * Carries the path and skip flag to the UI thread. It reads the controller when run, not when
 * created.
 */
final class PlayMovieTask implements Runnable {
	final String path;
	final   boolean skippable;
	
	PlayMovieTask(String _p,boolean _s) {
		path = _p;
		skippable = _s;
		
	}
	
	public void run() {
		VideoEngine.movieController.play(path,skippable);
		VideoEngine.moviePending = false;
	}
}
