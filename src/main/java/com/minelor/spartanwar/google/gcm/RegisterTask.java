/*
 * Bridges the raw AsyncTask callbacks to typed methods. doInBackground forwards to
 * registerInBackground, and onPostExecute forwards to onRegisterFinished, which empties the static
 * GcmUtils.registerTask slot.
 */
package com.minelor.spartanwar.google.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gcm.GCMRegistrar;

/**
 * Runs registerWithServer off the main thread; GCMRegistrar.unregister is called only when every attempt failed.
 */
final class RegisterTask extends AsyncTask
{

    RegisterTask(Context context, String regId)
    {
        this.context = context;
        this.regId = regId;
    }

    protected Void registerInBackground(Void params[])
    {
        if(!GcmUtils.registerWithServer(context, regId))
            GCMRegistrar.unregister(context);
        return null;
    }

    protected void onRegisterFinished(Void result)
    {
        // onPostExecute runs on the main thread and is skipped for a cancelled task. In that case
        // GcmUtils.shutdown has already cleared the field itself.
        GcmUtils.registerTask = null;
    }

    protected Object doInBackground(Object params[])
    {
        return registerInBackground((Void[])params);
    }

    protected void onPostExecute(Object result)
    {
        onRegisterFinished((Void)result);
    }

    final Context context;
    final String regId;
}
