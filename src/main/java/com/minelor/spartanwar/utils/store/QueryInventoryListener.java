/*
 * Receives the inventory query started after billing setup and, on success, swaps the freshly
 * returned cache into StoreUtils.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.iab.IabResult;
import com.minelor.spartanwar.google.billing.iab.OnQueryInventoryListener;
import com.minelor.spartanwar.google.billing.cache.BillingCache;
import com.minelor.spartanwar.utils.system.AppLog;

final class QueryInventoryListener implements OnQueryInventoryListener
{
	@Override
	public void onQueryInventoryFinished(IabResult result, BillingCache inventory)
	{
		if (result.isFailure())
			AppLog.logError("StoreUtils", "Failed to query inventory: " + result);
		else
		{
			AppLog.logVerbose("StoreUtils", "Query inventory was successful.");
			// This replaces the empty cache created in StoreUtils.init. On failure that empty
			// cache stays in place.
			StoreUtils.inventory = inventory;
		}
	}
}
