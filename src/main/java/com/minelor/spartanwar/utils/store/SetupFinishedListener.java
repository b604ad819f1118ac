/*
 * Handles the end of billing setup. It holds the product list built in StoreUtils.init, and only
 * when setup succeeds does it start the asynchronous inventory query for those products.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.iab.IabResult;
import com.minelor.spartanwar.google.billing.iab.OnSetupFinishedListener;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.ArrayList;

final class SetupFinishedListener implements OnSetupFinishedListener
{
	final ArrayList skus;

	SetupFinishedListener(ArrayList skus)
	{
		this.skus = skus;
	}

	@Override
	public void onSetupFinished(IabResult result)
	{
		
		AppLog.logError("StoreUtils", "before !result.isSuccess()");
		if (!result.isSuccess())
			AppLog.logError("StoreUtils", "Problem setting up in-app billing: " + result);
		else
		{
			AppLog.logError("StoreUtils", "end !result.isSuccess()");
			// Results land in the shared inventory listener, which replaces StoreUtils.inventory.
			StoreUtils.billingHelper.queryInventoryAsync(true, skus, StoreUtils.inventoryFinishedListener);
		}
	}
}
