/*
 * Called on the main thread with the consumed purchase and the store's result.
 */
package com.minelor.spartanwar.google.billing.iab;

public interface OnConsumeFinishedListener
{
	void onConsumeFinished(Purchase purchase, IabResult result);
}
