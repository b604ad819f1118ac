/*
 * Passes a freshly bought purchase to native verification on the GL thread. The listener that
 * created it is stored but not read.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.iab.Purchase;

import java.net.URLEncoder;

class VerifyPurchaseTask implements Runnable
{
	final PurchaseFinishedListener listener;
	final Purchase purchase;

	VerifyPurchaseTask(PurchaseFinishedListener listener, Purchase purchase)
	{
		this.listener = listener;
		this.purchase = purchase;
	}

	@Override
	public void run()
	{
		// The arguments go in this order: order id, original JSON, URL-encoded signature, SKU. The
		// one-argument URLEncoder.encode uses the platform default charset.
		StoreUtils.verifyGPV3Purchase(this.purchase.getOrderId(), this.purchase.getOriginalJson(),
				URLEncoder.encode(this.purchase.getSignature()), this.purchase.getSku());
	}
}
