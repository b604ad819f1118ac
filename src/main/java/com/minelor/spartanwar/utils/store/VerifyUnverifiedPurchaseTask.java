/*
 * Verifies one purchase found in the cache when the transaction status is force-updated. It runs
 * on the GL thread, logs the values it sends, and then calls the same native verification as a new
 * purchase.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.google.billing.iab.Purchase;
import com.minelor.spartanwar.utils.system.AppLog;

import java.net.URLEncoder;

class VerifyUnverifiedPurchaseTask implements Runnable
{
	final VerifyUnverifiedPurchasesTask task;
	final Purchase purchase;

	VerifyUnverifiedPurchaseTask(VerifyUnverifiedPurchasesTask task, Purchase purchase)
	{
		this.task = task;
		this.purchase = purchase;
	}

	@Override
	public void run()
	{
		AppLog.logVerbose("StoreUtils", "before verifyGPV3Purchase");
		AppLog.logVerbose("StoreUtils", this.purchase.getOrderId());
		AppLog.logVerbose("StoreUtils", this.purchase.getOriginalJson());
		AppLog.logVerbose("StoreUtils", URLEncoder.encode(this.purchase.getSignature()));
		// The signature is URL-encoded both for the log line above and for this call, so the
		// logged value matches what is sent.
		StoreUtils.verifyGPV3Purchase(this.purchase.getOrderId(), this.purchase.getOriginalJson(),
				URLEncoder.encode(this.purchase.getSignature()), this.purchase.getSku());
	}

}
