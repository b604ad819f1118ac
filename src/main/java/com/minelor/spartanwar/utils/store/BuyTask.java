/*
 * Launches the billing purchase flow for one product on the UI thread. The result arrives later
 * through the shared purchase listener. If the launch throws, the loading indicator is stopped on
 * the GL thread instead.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.system.AppLog;

final class BuyTask implements Runnable
{
	final String productId;

	BuyTask(String productId)
	{
		this.productId = productId;
	}

	@Override
	public void run()
	{
		try
		{
			// The pre-increment gives every launch a new request code, starting at 5001.
			// StoreUtils.onActivityResult uses that code to recognise billing results.
			StoreUtils.billingHelper.launchPurchaseFlow(GameActivity.instance, this.productId, ++StoreUtils.requestCode,
					StoreUtils.purchaseFinishedListener);
			AppLog.logVerbose("StoreUtils", "fuck buy in java 2----->" + this.productId);
		}
		catch (Exception localException)
		{
			GameActivity.instance.glView.runOnGLThread(new StopLoadingOnFailure(this));
			AppLog.logException("StoreUtils", localException);
		}
	}
}
