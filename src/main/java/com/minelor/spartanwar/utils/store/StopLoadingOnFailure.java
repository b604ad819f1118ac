/*
 * Stops the native loading indicator on the GL thread after launching a purchase flow threw. The
 * stored buy task is not read.
 */
package com.minelor.spartanwar.utils.store;

class StopLoadingOnFailure implements Runnable
{
	final BuyTask buyTask;

	StopLoadingOnFailure(BuyTask buyTask)
	{
		this.buyTask = buyTask;
	}

	@Override
	public void run()
	{
		StoreUtils.stopLoading();
	}
}
