/*
 * Starts an asynchronous consume of the cached purchase for one product id. It runs after the
 * stagger delay that StoreUtils.consumePurchase sets, and its result goes to the shared consume
 * listener.
 */
package com.minelor.spartanwar.utils.store;

final class ConsumeTask implements Runnable
{
	final String productId;

	ConsumeTask(String productId)
	{
		this.productId = productId;
	}

	@Override
	public void run()
	{
		StoreUtils.billingHelper.consumeAsync(StoreUtils.inventory.getPurchase(this.productId),
				StoreUtils.consumeFinishedListener);
	}
}
