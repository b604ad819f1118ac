/*
 * Gets the purchase outcome; purchase is null unless the result is a success.
 */
package com.minelor.spartanwar.google.billing.iab;

public interface OnPurchaseFinishedListener
{
	void onPurchaseFinished(IabResult result, Purchase purchase);
}
