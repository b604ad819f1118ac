/*
 * Static helpers for dialogs, immediate notifications and scheduled local pushes. Scheduled pushes
 * gather in pendingNotifications, a map from text to time filled by addLocalPush;
 * createLocalServiceIntent turns the map into the parallel arrays LocalNotificationService reads,
 * and startLocalService sends that intent. initialize must run before the push methods, and
 * release nulls the map and posts the native release to the game thread, so the push methods need
 * initialize again afterwards. The BUILD and COMBAT switches stored by setLocalPushSwitch decide
 * whether any service intent is built.
 */
package com.minelor.spartanwar.utils.notification;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Html;
import android.text.Spanned;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.device.DeviceUtils;
import com.minelor.spartanwar.utils.system.AppLog;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 用于显示系统通知提示的工具类
 *
 */
public class NotificationUtils {

    /**
     * Raw map from push text to a Long time; a repeated text overwrites its earlier time, so two
     * pushes with the same wording collapse into one.
     */
    private static HashMap pendingNotifications;

    // 显示带确认的对话框
    public static AlertDialog createConfirmDialog( Context context, String msg, String url ) {
        // The message is parsed as HTML, and the dialog cannot be dismissed with the back key.
        AlertDialog.Builder builder = new AlertDialog.Builder( context ).setMessage( Html.fromHtml( msg ) ).setCancelable( false );
        // A non-blank URL gives an OK button that opens it plus a No button; otherwise a single OK
        // just closes the dialog.
        if ( url != null && url.trim().length() != 0 ) {
            builder.setPositiveButton( R.string.ok, new OpenUrlClickListener( url, context ) ).setNegativeButton( R.string.no, null );
        } else {
            builder.setPositiveButton( R.string.ok, null );
        }
        return builder.create();
    }

    private static native void initJNI();

    public static void initialize() {
        pendingNotifications = new HashMap();
        initJNI();
    }

    /**
     * The time is boxed to Long and later unboxed by createLocalServiceIntent as the millisecond
     * time the service's Timer fires at.
     */
    public static void addLocalPush( String contents, long timeAndStyle ) {
        pendingNotifications.put( contents, timeAndStyle );
    }

    public static void startLocalService() {
        try {
            Intent intent = createLocalServiceIntent();
            // A null intent means nothing is pending or both switches are off, so no service is
            // started; other failures are only logged at verbose level.
            if ( intent != null ) {
                GameActivity.instance.startService( intent );
            }
        } catch ( Exception e ) {
            AppLog.logVerbose( "NotificationUtils", e.getMessage() );
        }
    }

    // 显示通知
    public static void showNotification( Context context, String msg, String url ) {
        long when = System.currentTimeMillis();
        Spanned content = Html.fromHtml( msg );
        NotificationManager mNM = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
        @SuppressWarnings("deprecation")
        Notification notification = new Notification( R.drawable.icon, content, when );
        String title = context.getString( R.string.app_name );
        Intent gameIntent = new Intent( context, GameActivity.class );
        Intent openLinkIntent = new Intent();
        // With a non-blank URL the notification opens it in a viewer; otherwise openLinkIntent has
        // no data and GameActivity is launched instead.
        if ( url != null && url.trim().length() != 0 ) {
            openLinkIntent.setAction( Intent.ACTION_VIEW );
            openLinkIntent.setData( Uri.parse( url ) );
        }
        PendingIntent contentIntent = PendingIntent.getActivity( context, 0, openLinkIntent.getData() != null ? openLinkIntent : gameIntent, PendingIntent.FLAG_UPDATE_CURRENT );
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.RED;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 500;
        notification.setLatestEventInfo( context, title, content, contentIntent );
        // The elapsedRealtime value cast to int serves as the id, so each call normally gets a new
        // id and does not replace an earlier notification.
        mNM.notify( ( int ) SystemClock.elapsedRealtime(), notification );
    }

    static native void releaseJNI();

    public static Intent createLocalServiceIntent() {
        Intent localServiceIntent = null;
        // Returns null when nothing is pending or both switches are off.
        if ( !pendingNotifications.isEmpty() ) {
            if ( DeviceUtils.getSharedPreferences().getBoolean("BUILD", false)
                    || DeviceUtils.getSharedPreferences().getBoolean("COMBAT", false) ) {
                // Both arrays are sized from the key set and filled in one pass, so index i of
                // contents and times belong to the same entry; order follows HashMap iteration and
                // becomes ids 200 upward in the service.
                String[] contents = new String[pendingNotifications.keySet().size()];
                long[] times = new long[pendingNotifications.keySet().size()];
                int index = 0;
                for ( Iterator itor = pendingNotifications.keySet().iterator(); itor.hasNext(); ++index ) {
                    String text = ( String ) itor.next();
                    contents[index] = text;
                    times[index] = ( ( Long ) pendingNotifications.get( text ) );
                }
                localServiceIntent = new Intent( GameActivity.instance, LocalNotificationService.class );
                localServiceIntent.putExtra( "NOTIFICATION_CONTENTS", contents );
                localServiceIntent.putExtra( "NOTIFICATION_TIMES", times );
            }
        }
        return localServiceIntent;
    }

    /**
     * Clears only the queued entries; tasks already scheduled in a running service keep firing
     * until stopLocalService.
     */
    public static void cancelAllLocalPush() {
        pendingNotifications.clear();
    }

    public static void stopLocalService() {
        try {
            NotificationManager nm = ( NotificationManager ) GameActivity.instance.getSystemService( GameActivity.NOTIFICATION_SERVICE );
            // Cancels every notification this app has posted, including those from
            // showNotification, before stopping the service, whose onDestroy cancels its timer.
            nm.cancelAll();
            Intent localServiceIntent = new Intent( GameActivity.instance, LocalNotificationService.class );
            GameActivity.instance.stopService( localServiceIntent );
        } catch ( Exception e ) {
            AppLog.logVerbose( "NotificationUtils", e.getMessage() );
        }
    }

    public static void release() {
        // The native release is posted rather than called here, so it runs on the game thread.
        CommonUtils.postToGameThread( new NotificationJniReleaser() );
        if ( pendingNotifications.size() > 0 ) {
            pendingNotifications.clear();
        }
        pendingNotifications = null;
    }

    /**
     * Type strings other than BUILD and COMBAT are ignored; the stored flags are read by
     * createLocalServiceIntent.
     */
    public static void setLocalPushSwitch( String type, boolean open ) {
        if ( type.equals( "BUILD" ) ) {
            DeviceUtils.putBoolean( "BUILD", open );
        } else if ( type.equals( "COMBAT" ) ) {
            DeviceUtils.putBoolean( "COMBAT", open );
        }
    }

}
