/*
 * Runs on the UI thread when a purchase is requested before billing setup has finished, and hands
 * the loading stop over to the GL thread.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;

final class BuyNotReadyTask implements Runnable
{
	@Override
	public void run()
	{
		GameActivity.instance.glView.runOnGLThread(new StopLoadingAfterNotReady(this));
	}
}
