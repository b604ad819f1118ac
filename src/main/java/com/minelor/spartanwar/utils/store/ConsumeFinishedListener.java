/*
 * Handles the end of an asynchronous consume. On success it drops the purchase from the shared
 * inventory cache and reports it for tracking, unless its order id is in the test set. On failure
 * it only logs the error.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.iab.IabResult;
import com.minelor.spartanwar.google.billing.iab.OnConsumeFinishedListener;
import com.minelor.spartanwar.google.billing.iab.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

final class ConsumeFinishedListener implements OnConsumeFinishedListener
{
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result)
	{
		AppLog.logVerbose("StoreUtils", "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if (result.isSuccess())
		{
			AppLog.logVerbose("StoreUtils", "Consumption successful. Provisioning.");
			// The purchase is removed from the cache by order id before tracking, so a failure
			// while tracking never leaves it cached.
			StoreUtils.inventory.removePurchase(purchase.getOrderId());
			// The test set is filled by StoreUtils.consumePurchase when it is called with tracking
			// turned off.
			if (!StoreUtils.testPurchaseIds.contains(purchase.getOrderId()))
			{
				StoreUtils.trackPurchase(purchase);
			}
			else
			{
				AppLog.logVerbose("StoreUtils", String.format("order: %s is from test, do not need to be tracked", new Object[]
				{ purchase }));
			}
		}
		else
		{
			AppLog.logError("StoreUtils", "Consumption faild. Error info: " + result.getMessage());
		}
	}
}
