/*
 * Stand-in for the Play Store's in-app billing v3 service interface (the AIDL interface
 * com.android.vending.billing.IInAppBillingService, whose generated code is not served): the calls
 * IabHelper makes, and a Stub that a service in this process implements and hands out as its binder.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface
{
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** skusBundle holds ITEM_ID_LIST; the answer RESPONSE_CODE and DETAILS_LIST (JSON strings). */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** Answers RESPONSE_CODE and BUY_INTENT, a PendingIntent of the store's buy screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	/** Answers RESPONSE_CODE, INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST, INAPP_CONTINUATION_TOKEN. */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService
	{
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind a binder of this process, else null (no cross-process proxy here). */
		public static IInAppBillingService asInterface(IBinder obj)
		{
			IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}
	}
}
