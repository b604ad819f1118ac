/*
 * UI-thread task that starts playback on the shared controller, then clears moviePending so
 * completion can be reported.
 */
package com.minelor.spartanwar.utils.video;

final class PlayMovieTask implements Runnable {
	final String path;
	final   boolean skippable;
	
	PlayMovieTask(String path,boolean skippable) {
		this.path = path;
		this.skippable = skippable;
		
	}
	
	public void run() {
		VideoEngine.movieController.play(path,skippable);
		VideoEngine.moviePending = false;
	}
}
