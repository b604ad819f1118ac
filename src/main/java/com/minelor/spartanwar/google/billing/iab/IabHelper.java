/*
 * Every query, purchase and consume first checks that startSetup has succeeded and that the
 * service is bound; if not, it answers IABHELPER_NOT_SET_UP (-1009) and calls no store method.
 * Work that blocks on the store runs on a new thread, and its result reaches the listener through
 * post(), which drops it once dispose() has run. A purchase flow is held in requestCode and
 * purchaseListener from launchPurchaseFlow until the matching handleActivityResult, so only one
 * flow is tracked at a time.
 */
package com.minelor.spartanwar.google.billing.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.minelor.spartanwar.google.billing.cache.BillingCache;
import com.minelor.spartanwar.google.billing.cache.SkuDetails;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the store's in-app billing service (API version 3): binds the service, checks that
 * in-app items are supported, queries owned purchases and SKU details, starts the store's buy screen
 * and reads the result it hands back to the activity, consumes purchases. Listeners are called on
 * the main thread; after dispose() no listener is called any more.
 */
public class IabHelper
{
	/**
	 * Codes 0 and 3 are store answers; the negative codes are made here and never come from the
	 * store in this code.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_NOT_SET_UP = -1009;
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;
	public static final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Sent as the API version with every call to the service.
	 */
	static final int API_VERSION = 3;

	final Context context;
	/**
	 * Bound to the main looper, so listeners run on the main thread whichever thread posts their
	 * result.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Volatile because the connection callbacks write it on the main thread while worker threads
	 * read it.
	 */
	volatile IInAppBillingService service;
	ServiceConnection connection;
	volatile boolean setupDone;
	volatile boolean disposed;
	/**
	 * The request code of the running purchase flow; it is only compared while purchaseListener is
	 * non-null.
	 */
	int requestCode;
	OnPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context)
	{
		// The application context is kept, so binding and unbinding go through one context that
		// holds no activity.
		this.context = context.getApplicationContext();
	}

	public void startSetup(final OnSetupFinishedListener listener)
	{
		connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					// A null binder leaves service null, which is reported as billing unavailable
					// (3).
					int response = service == null ? BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE
							: service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, "Billing v3 setup");
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up billing");
				}
				// Only response 0 sets setupDone; any other answer leaves later calls failing with
				// -1009.
				setupDone = result.isSuccess();
				if (!disposed)
					listener.onSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				// After a disconnect, later calls fail with -1009 until a new connection arrives.
				service = null;
				setupDone = false;
			}
		};
		// Setting the package makes the intent explicit, which bindService needs for service
		// intents on newer Android.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When the bind is refused no connection callback will come, so failure is reported at
		// once on the caller's thread.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
		{
			// Cleared so dispose() does not try to unbind a binding that was never made.
			connection = null;
			listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
		}
	}

	public boolean isSetupDone()
	{
		return setupDone;
	}

	public void dispose()
	{
		// Set first, so results already queued through post() are dropped when they run.
		disposed = true;
		setupDone = false;
		purchaseListener = null;
		if (connection != null)
			context.unbindService(connection);
		connection = null;
		service = null;
	}

	/** Reads owned purchases, then (if asked) the details of their SKUs and of moreSkus, on a worker thread. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List moreSkus, final OnQueryInventoryListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				BillingCache inventory = new BillingCache();
				IabResult result;
				try
				{
					result = queryInventory(inventory, querySkuDetails, moreSkus);
				}
				catch (Exception e)
				{
					AppLog.logException("IabHelper", e);
					// RemoteException maps to -1001; any other failure, such as a JSONException
					// from parsing a purchase, maps to -1002.
					result = new IabResult(e instanceof RemoteException ? IABHELPER_REMOTE_EXCEPTION : IABHELPER_BAD_RESPONSE,
							"Error refreshing inventory");
				}
				final IabResult r = result;
				// On failure the listener gets a null inventory, even if some purchases had
				// already been added.
				final BillingCache inv = result.isSuccess() ? inventory : null;
				post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onQueryInventoryFinished(r, inv);
					}
				});
			}
		}, "IabHelper-query").start();
	}

	IabResult queryInventory(BillingCache inventory, boolean querySkuDetails, List moreSkus) throws Exception
	{
		// A local copy, so a disconnect during the query cannot null the service between calls.
		IInAppBillingService s = service;
		if (!setupDone || s == null)
			return new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
		String token = null;
		// Owned items come in pages: the first call passes a null token, and the loop ends when
		// the store returns no continuation token or an empty one.
		do
		{
			Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, token);
			int response = responseCode(owned);
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error querying owned items");
			if (data == null || signatures == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items answer lacks its lists");
			// Purchase data and signatures are paired by index.
			for (int i = 0; i < data.size(); i++)
				inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
			token = owned.getString("INAPP_CONTINUATION_TOKEN");
		}
		while (!TextUtils.isEmpty(token));
		if (!querySkuDetails)
			return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
		// Starts from the inventory's inapp entries; moreSkus adds only names not yet present, so
		// each SKU is asked for once.
		ArrayList<String> skus = new ArrayList<String>(inventory.getPurchasesByType(ITEM_TYPE_INAPP));
		if (moreSkus != null)
			for (Object sku : moreSkus)
				if (!skus.contains(sku))
					skus.add((String) sku);
		// With no SKUs to ask about, no details request is made and the result is still OK.
		if (!skus.isEmpty())
		{
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", skus);
			Bundle details = s.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
			int response = responseCode(details);
			ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
			if (response != BILLING_RESPONSE_RESULT_OK)
				return new IabResult(response, "Error querying SKU details");
			if (list == null)
				return new IabResult(IABHELPER_BAD_RESPONSE, "SKU details answer lacks DETAILS_LIST");
			for (String json : list)
				inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
	}

	/** Opens the store's buy screen for sku; its result comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener)
	{
		IabResult failure;
		IInAppBillingService s = service;
		try
		{
			if (!setupDone || s == null)
				failure = new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
			else
			{
				// An empty developer payload is sent with the request.
				Bundle buy = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
				int response = responseCode(buy);
				PendingIntent pending = buy.getParcelable("BUY_INTENT");
				// Both OK and an intent are needed; response 0 without BUY_INTENT becomes -1002,
				// while a store error such as 7 is passed on as 7.
				if (response == BILLING_RESPONSE_RESULT_OK && pending != null)
				{
					// Stored before the buy screen starts, so handleActivityResult can match its
					// result.
					this.requestCode = requestCode;
					this.purchaseListener = listener;
					// The result arrives in the activity's onActivityResult, which must hand it to
					// handleActivityResult.
					activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					return;
				}
				failure = new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_BAD_RESPONSE : response,
						"Unable to buy " + sku);
			}
		}
		catch (IntentSender.SendIntentException e)
		{
			// No result will come back, so the flow is closed here.
			purchaseListener = null;
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the buy intent");
		}
		catch (RemoteException e)
		{
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while launching the purchase flow");
		}
		// Each failure reaches the listener synchronously, on the caller's thread, with a null
		// purchase.
		listener.onPurchaseFinished(failure, null);
	}

	/** Takes the buy screen's result if requestCode is the running purchase flow's; returns whether it was. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		OnPurchaseFinishedListener listener = purchaseListener;
		// Returns false for other request codes and after the flow has finished, so the activity
		// handles those results itself.
		if (requestCode != this.requestCode || listener == null)
			return false;
		// Cleared before the listener runs, so a second delivery of the same result returns false.
		purchaseListener = null;
		IabResult result;
		Purchase purchase = null;
		// A missing RESPONSE_CODE extra counts as 0 (see responseCode).
		int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
		if (data == null)
			result = new IabResult(IABHELPER_BAD_RESPONSE, "No data in the purchase result");
		else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK)
		{
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try
			{
				// Missing strings and unparsable JSON both end as -1002, and the exception is
				// logged.
				if (json == null || signature == null)
					throw new IllegalArgumentException("purchase data or signature missing");
				purchase = new Purchase(ITEM_TYPE_INAPP, json, signature);
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
			}
			catch (Exception e)
			{
				AppLog.logException("IabHelper", e);
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
			}
		}
		else if (resultCode == Activity.RESULT_OK)
			result = new IabResult(response, "Problem purchasing item");
		else if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled");
		else
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	/** Consumes an in-app purchase on a worker thread so it can be bought again. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final IabResult result = consume(purchase);
				post(new Runnable()
				{
					@Override
					public void run()
					{
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}, "IabHelper-consume").start();
	}

	IabResult consume(Purchase purchase)
	{
		IInAppBillingService s = service;
		if (!setupDone || s == null)
			return new IabResult(IABHELPER_NOT_SET_UP, "Billing not set up");
		// Only inapp purchases with a non-empty token are sent; a null purchase reports "Cannot
		// consume null".
		if (purchase == null || !ITEM_TYPE_INAPP.equals(purchase.getItemType()) || TextUtils.isEmpty(purchase.getToken()))
			return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Cannot consume " + purchase);
		try
		{
			int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			// The store's answer is passed on unchanged, 0 meaning consumed.
			return new IabResult(response, "Consuming " + purchase.getSku());
		}
		catch (RemoteException e)
		{
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while consuming " + purchase.getSku());
		}
	}

	void post(final Runnable callback)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// disposed is checked when the runnable runs, not when it is posted, so a dispose
				// in between still drops the result.
				if (!disposed)
					callback.run();
			}
		});
	}

	/** RESPONSE_CODE of a store answer (Integer or Long); absent means OK, as the store leaves it out then. */
	static int responseCode(Bundle b)
	{
		// A null bundle is treated like an absent code, so it gives 0.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		if (o == null)
			return BILLING_RESPONSE_RESULT_OK;
		// Integer and Long both work, e.g. Long 7 gives 7; any other type gives -1002.
		return o instanceof Number ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
	}
}
