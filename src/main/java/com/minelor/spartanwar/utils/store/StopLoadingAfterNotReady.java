/*
 * Stops the native loading indicator on the GL thread after a buy request arrived before billing
 * was ready. The stored task is kept but not read.
 */
package com.minelor.spartanwar.utils.store;

class StopLoadingAfterNotReady implements Runnable
{
	final BuyNotReadyTask notReadyTask;

	StopLoadingAfterNotReady(BuyNotReadyTask notReadyTask)
	{
		this.notReadyTask = notReadyTask;
	}

	@Override
	public void run()
	{
		StoreUtils.stopLoading();
	}
}
