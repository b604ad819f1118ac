/*
 * Calls finish on the stored GCMMessageActivity whenever the dialog it is attached to is
 * dismissed.
 */
package com.minelor.spartanwar.google.gcm;

import android.content.DialogInterface;

class FinishOnDismissListener
    implements android.content.DialogInterface.OnDismissListener
{

    FinishOnDismissListener(GCMMessageActivity activity)
    {
        this.activity = activity;
    }

    public void onDismiss(DialogInterface dialog)
    {
        activity.finish();
    }

    final GCMMessageActivity activity;
}
