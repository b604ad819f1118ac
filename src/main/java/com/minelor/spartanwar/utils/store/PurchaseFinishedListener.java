/*
 * Receives the outcome of a launched purchase flow. A failure stops the loading indicator on the
 * GL thread. A purchase that fails the payload check is only logged. A good purchase is cached, a
 * dialog is shown, and native verification is queued on the GL thread.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.iab.IabResult;
import com.minelor.spartanwar.google.billing.iab.OnPurchaseFinishedListener;
import com.minelor.spartanwar.google.billing.iab.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener
{
	@Override
	public void onPurchaseFinished(IabResult result, Purchase purchase)
	{
		AppLog.logVerbose("StoreUtils", "Purchase finished: " + result + ", purchase: " + purchase);
		
		if (result.isFailure())
		{
			AppLog.logError("StoreUtils", String.format("Purchase failed, error info: %s", new Object[]
			{ result.getMessage() }));
			// Native calls such as stopLoading are always made on the GL thread, so the call is
			// posted there rather than made from the billing callback.
			GameActivity.instance.glView.runOnGLThread(new StopLoadingAfterPurchaseFail(this));
		}
		else if (!StoreUtils.verifyDeveloperPayload(purchase))
		{
			AppLog.logError("StoreUtils", "Error purchasing: verifyDeveloperPayload failed.");
		}
		else
		{
			// The purchase is cached before verification, so that consumePurchase can later find
			// it by product id.
			StoreUtils.inventory.addPurchase(purchase);
			GameActivity.instance.showDialog(7);
			GameActivity.instance.glView.runOnGLThread(new VerifyPurchaseTask(this,purchase));
		}
	}
}
