package com.minelor.spartanwar;

class ClearBackgroundTask implements Runnable {

	final GameActivity activity;

	ClearBackgroundTask(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Resource id 0 removes the splash background that showSplash set.
		activity.glView.setBackgroundResource(0);
		System.gc();
	}

}
