/*
 * Stops the native loading indicator on the GL thread after the purchase listener reports a failed
 * purchase. The stored listener is not read.
 */
package com.minelor.spartanwar.utils.store;

class StopLoadingAfterPurchaseFail implements Runnable
{
	final PurchaseFinishedListener purchaseListener;

	StopLoadingAfterPurchaseFail(PurchaseFinishedListener purchaseListener)
	{
		this.purchaseListener = purchaseListener;
	}

	@Override
	public void run()
	{
		StoreUtils.stopLoading();
	}
}
