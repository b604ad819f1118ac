/*
 * Gets the query's outcome; inventory is null whenever the result is a failure.
 */
package com.minelor.spartanwar.google.billing.iab;

import com.minelor.spartanwar.google.billing.cache.BillingCache;

public interface OnQueryInventoryListener
{
	void onQueryInventoryFinished(IabResult result, BillingCache inventory);
}
