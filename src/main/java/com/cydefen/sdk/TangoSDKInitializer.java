package com.cydefen.sdk;

import android.app.Application;
import android.util.Log;

public class TangoSDKInitializer extends Application
{
  private static final String TAG = "com.cydefen.sdk.TangoSDKInitializer";

  protected void finalize()
  {
    SessionFactory.getSession().uninit();
  }

  public void onCreate()
  {
    Log.v("com.cydefen.sdk.TangoSDKInitializer", "onCreate()");
    super.onCreate();
    if (!SessionFactory.getSession().init(this))
      Log.e("com.cydefen.sdk.TangoSDKInitializer", "Session.init() failed");
  }
}
