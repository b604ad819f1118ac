/*
 * Runs one minute after ForceUpdateTransactionStatus and queues a separate GL-thread verification
 * for each cached purchase that passes the payload check.
 */
package com.minelor.spartanwar.utils.store;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.iab.Purchase;

import java.util.List;

final class VerifyUnverifiedPurchasesTask implements Runnable
{
	final List purchases;

	VerifyUnverifiedPurchasesTask(List purchases)
	{
		this.purchases = purchases;
	}

	@Override
	public void run()
	{
		for (int i = 0; i < purchases.size(); i++)
		{
			Purchase tmpPurchase = (Purchase)purchases.get(i);
			// Purchases that fail the check are skipped without logging, and the rest are still
			// queued.
			if (!StoreUtils.verifyDeveloperPayload(tmpPurchase))
				continue;
			// Each purchase gets its own task, so the native calls run one after another on the GL
			// thread, in list order.
			GameActivity.instance.glView.runOnGLThread(new VerifyUnverifiedPurchaseTask(this,tmpPurchase));
		}
	}
}
