/*
 * Dialog button handler built by createConfirmDialog: on click it starts a view activity for the
 * stored URL through the stored context, logging instead of throwing when no activity can handle
 * it or the start fails.
 */
package com.minelor.spartanwar.utils.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.minelor.spartanwar.utils.system.AppLog;

final class OpenUrlClickListener implements DialogInterface.OnClickListener {

    final String url;
    final Context context;

    OpenUrlClickListener( String url, Context context ) {
        this.url = url;
        this.context = context;
    }

    /* (non-Javadoc)
     * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
     */
    @Override
    public void onClick( DialogInterface dialog, int which ) {
        Intent openLinkIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );
        try {
            context.startActivity( openLinkIntent );
        } catch ( Exception e ) {
            AppLog.logException( "NotificationUtils", e );
        }
    }

}
