package com.minelor.spartanwar.utils.system;

import android.content.Context;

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
				com.google.android.gms.a.a.b adInfo = com.google.android.gms.a.a.a.a(this.context);
				AdvertisingInfo.adId = adInfo.a();
				AdvertisingInfo.limitAdTracking = adInfo.b();
				// The status is set last, after both values are stored.
				AdvertisingInfo.fetchStatus = 1;
			}
			catch (IOException e)
			{
				// On failure adId and limitAdTracking keep their previous values. Exceptions not
				// caught here leave fetchStatus unchanged and go to the thread's uncaught
				// exception handler.
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (com.google.android.gms.common.a e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (IllegalStateException e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
			catch (com.google.android.gms.common.b e)
			{
				AdvertisingInfo.fetchStatus = 2;
				AppLog.logException(AdvertisingInfo.TAG, e);
			}
		}
	}
