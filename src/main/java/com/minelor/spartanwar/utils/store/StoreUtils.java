/*
 * Bridges the native game and in-app billing through shared static state: the helper, the
 * inventory cache, the listeners and the request-code counter. init must run first; it creates the
 * helper and an empty cache, then starts setup, and setup triggers the inventory query that
 * replaces the cache. buy, consumePurchase and the verify paths hand work between the UI handler,
 * the UI thread and the GL thread. Native callbacks such as stopLoading and verifyGPV3Purchase are
 * reached through the small Runnable classes. dispose tears down the helper and the listeners.
 */
package com.minelor.spartanwar.utils.store;

import android.content.Intent;
import android.text.TextUtils;

import com.minelor.resources.StringResourceIds;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.google.billing.iab.IabHelper;
import com.minelor.spartanwar.google.billing.iab.OnConsumeFinishedListener;
import com.minelor.spartanwar.google.billing.iab.OnPurchaseFinishedListener;
import com.minelor.spartanwar.google.billing.iab.OnQueryInventoryListener;
import com.minelor.spartanwar.google.billing.iab.Purchase;
import com.minelor.spartanwar.google.billing.cache.BillingCache;
import com.minelor.spartanwar.google.billing.cache.SkuDetails;
import com.minelor.spartanwar.utils.market.CommonMarketSDKUtils;
import com.minelor.spartanwar.utils.system.AppLog;
import com.minelor.spartanwar.utils.system.DeviceInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StoreUtils
{
	static IabHelper billingHelper = null;
	static BillingCache inventory = null;
	/**
	 * This is the base for purchase request codes. BuyTask pre-increments it, so codes start at
	 * 5001.
	 */
	static int requestCode = 5000;
	static OnPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedListener();
	/**
	 * Each consume is posted 100 ms later than the one before, so consumes never start together.
	 * The counter is never reset: calls made at once run at 0, 100 and 200 ms.
	 */
	private static long consumeDelay = 0;
	// ids of purchases whose consumption must not be tracked
	static HashSet testPurchaseIds = new HashSet();
	static OnConsumeFinishedListener consumeFinishedListener = new ConsumeFinishedListener();
	static OnQueryInventoryListener inventoryFinishedListener = new QueryInventoryListener();

	/**
	 * Reads the cached purchases and, if there are any, schedules their verification 60 000 ms
	 * (one minute) later on the UI handler. An empty list schedules nothing.
	 */
	public static void ForceUpdateTransactionStatus()
	{
		List list = inventory.getPurchases();
		AppLog.logVerbose("StoreUtils", "before unverifiedPurchases.size() > 0");
		if (list.size() > 0)
		{
			AppLog.logDebug("StoreUtils", "Got unverified purchases: " + list);
			GameActivity.uiHandler.postDelayed(new VerifyUnverifiedPurchasesTask(list), 60000L);
		}
	}

	/**
	 * Looks up a price string by reflection on StringResourceIds, using the product id with dots
	 * turned into underscores. For example, "a.b" looks up the field a_b. Any failure is logged,
	 * and the placeholder text is returned.
	 */
	private static String getProductPrice(String productId)
	{
		String price = "Price not defined";
		try
		{
			Field field = StringResourceIds.class.getField(productId.replace(".", "_"));
			if (field != null)
			{
				int resId = field.getInt(null);
				price = GameActivity.instance.getString(resId);
			}
		}
		catch (Exception localException)
		{
			AppLog.logException("StoreUtils", localException);
		}
		Object[] arrayOfObject = new Object[2];
		arrayOfObject[0] = productId;
		arrayOfObject[1] = price;
		AppLog.logVerbose("StoreUtils", String.format("getProductPrice, productId: %s, price: %s", arrayOfObject));
		return price;
	}

	/**
	 * The order matters here: the native side is initialised first, then the helper and the empty
	 * cache, so both exist before setup's asynchronous callbacks run.
	 */
	public static void init()
	{
		initJNI();
		billingHelper = new IabHelper(GameActivity.instance);
		inventory = new BillingCache();
		ArrayList localArrayList = new ArrayList();
		localArrayList.add("ke_10gems");
		localArrayList.add("ke_22gems");
		localArrayList.add("ke_60gems");
		localArrayList.add("ke_125gems");
		localArrayList.add("ke_275gems");
		localArrayList.add("ke_700gems");
		localArrayList.add("ke_1500gems");
		billingHelper.startSetup(new SetupFinishedListener(localArrayList));
	}

	private static native void initJNI();

	/**
	 * Returns true only when the result was passed to the billing helper, so the caller can skip
	 * its own handling.
	 */
	public static boolean onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
	{
		// purchase flows are started with request codes above 5000
		boolean b = paramInt1 > 5000;
		if (b)
			billingHelper.handleActivityResult(paramInt1, paramInt2, paramIntent);
		return b;
	}

	/**
	 * The helper is disposed before the fields are nulled. The native release is queued on the GL
	 * thread, like the other native calls.
	 */
	public static void dispose()
	{
		if (billingHelper != null)
			billingHelper.dispose();
		billingHelper = null;
		inventory = null;
		purchaseFinishedListener = null;
		inventoryFinishedListener = null;
		consumeFinishedListener = null;
		GameActivity.instance.glView.runOnGLThread(new ReleaseJniTask());
	}

	/**
	 * Chooses between launching the flow and stopping the loading indicator, based on whether
	 * billing setup is done. Both paths start on the UI thread.
	 */
	public static void buy(String paramString)
	{
		AppLog.logVerbose("StoreUtils", "fuck buy in java 1----->"+ paramString);
		AppLog.logVerbose("StoreUtils", "current Language----->"+ DeviceInfo.getLanguage());
		boolean b = billingHelper.isSetupDone();
		if (b)
		{
			GameActivity.instance.runOnUiThread(new BuyTask(paramString));
		}
		else
		{
			GameActivity.instance.runOnUiThread(new BuyNotReadyTask());
		}
	}

	static boolean verifyDeveloperPayload(Purchase paramPurchase)
	{
		return true;
	}

	public static void consumePurchase(String paramString, boolean paramBoolean)
	{
		// Returns without doing anything for an empty id or a product that has no cached purchase.
		if ((!TextUtils.isEmpty(paramString)) && (inventory.hasPurchase(paramString)))
		{
			Object localObject = "consumePurchase: %s, needTrackPurchase: %s";
			Object[] arrayOfObject = new Object[2];
			Purchase localPurchase = inventory.getPurchase(paramString);
			arrayOfObject[0] = localPurchase;
			arrayOfObject[1] = Boolean.valueOf(paramBoolean);
			AppLog.logVerbose("StoreUtils", String.format((String)localObject, arrayOfObject));
			try
			{
				// Turning tracking off records the product id in the test set, which
				// ConsumeFinishedListener consults.
				if (!paramBoolean)
					testPurchaseIds.add(paramString);
				GameActivity.uiHandler.postDelayed(new ConsumeTask(paramString), consumeDelay);
				consumeDelay += 100L;
			}
			catch (Exception localException)
			{
				AppLog.logException("StoreUtils", localException);
			}
		}
	}

	static void trackPurchase(Purchase purchase)
	{
		if(purchase!=null){
			String sku = purchase.getSku();
			try{
				// The first character of the price string is dropped before parsing. For example,
				// "$4.99" gives 4.99f. The placeholder "Price not defined" fails to parse and ends
				// in the catch, so nothing is tracked.
				float price = Float.parseFloat(getProductPrice(sku).substring(1));
				String currency = "USD";
				AppLog.logVerbose("StoreUtils", String.format("Track purchase event, item: %s, price: %f", sku, price));
				
				CommonMarketSDKUtils.trackPurchase(sku, price, currency);
			}catch(Exception localException){
				AppLog.logException("StoreUtils", localException);
			}			
		}
	}

	private static native void productDataReceived(String[] paramArrayOfString1, String[] paramArrayOfString2);

	/**
	 * Sends the native side parallel arrays of SKU ids and prices for the requested SKUs that the
	 * cache has details for.
	 */
	public static void requestProductData(Set skus)
	{
		AppLog.logDebug("StoreUtils", "requestProductData: " + skus);
		
		// This checks the cache's SKU list, not the requested set. An empty cache returns early,
		// and the native side gets no callback.
		if (StoreUtils.inventory.getSkuIds().size() <= 0)
			return;
		// Both arrays keep the requested size. Found entries are packed from index 0, so the slots
		// after the last found SKU stay null.
		String[] skuIds = new String[skus.size()];
		String[] prices = new String[skus.size()];
		String sku;
		SkuDetails details;
		int i = 0;
		for (Iterator localIterator = skus.iterator(); localIterator
				.hasNext();) {
			sku = (String) localIterator.next();
			if (!StoreUtils.inventory.hasSkuDetails(sku)) {
				AppLog.logError("StoreUtils",
						"requestProductData not exist, sku: " + sku);
				continue;
			}
			details = StoreUtils.inventory.getSkuDetails(sku);
			skuIds[i] = sku;
			prices[i] = details.getPrice();
			AppLog.logDebug("StoreUtils", String.format(
					"itemId: %s, itemPrice: %s",
					new Object[] { sku, details.getPrice() }));
			i++;
		}

		productDataReceived(skuIds, prices);
	}

	static native void releaseJNI();

	static native void stopLoading();

	static native void verifyGPV3Purchase(String paramString1, String paramString2, String paramString3, String paramString4);
}
