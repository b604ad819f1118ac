/*
 * Gets setup's outcome; only on success can IabHelper's queries and purchases run.
 */
package com.minelor.spartanwar.google.billing.iab;

public interface OnSetupFinishedListener
{
	void onSetupFinished(IabResult result);
}
