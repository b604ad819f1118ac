/*
 * Looks up the device advertising identifier off the caller's thread: AdvertisingInfo.fetchAdId
 * wraps this Runnable in a new Thread, and run stores the id and the limit-ad-tracking flag into
 * AdvertisingInfo's static fields. fetchStatus stays 0 until run finishes, then becomes 1 on
 * success or 2 after any of the four caught failures, each logged under AdvertisingInfo.TAG.
 */
package com.minelor.spartanwar.utils.system;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

	final class AdIdFetcher implements Runnable
	{
		final Context context;
		
		AdIdFetcher(Context context)
		{
			this.context = context;
		}


		@Override
		public void run()
		{
			try
			{
				// This call blocks while it waits for Play services, which is why it runs on its
				// own thread; it throws IllegalStateException when called on the main thread.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
				AdvertisingInfo.adId = adInfo.getId();
				AdvertisingInfo.limitAdTracking = adInfo.isLimitAdTrackingEnabled();
				AdvertisingInfo.fetchStatus = 1;
			}
			catch (IOException e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (GooglePlayServicesNotAvailableException e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (IllegalStateException e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (GooglePlayServicesRepairableException e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
		}
	}
