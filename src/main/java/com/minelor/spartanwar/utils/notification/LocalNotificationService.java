/*
 * Background service that turns an intent's parallel arrays of notification texts and
 * epoch-millisecond times into Timer tasks, one per entry. onCreate fetches the
 * NotificationManager and title that NotificationTask later reads through the service.
 * onStartCommand schedules each task and keeps the latest time in lastNotificationTime, which the
 * tasks compare against so the final one stops the service. START_REDELIVER_INTENT has the system
 * resend the intent after the process is killed, and isValidRequest then rechecks the BUILD and
 * COMBAT switches before rescheduling. onDestroy cancels whatever tasks are still pending.
 */
package com.minelor.spartanwar.utils.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.IBinder;

import com.minelor.kings_empire.tango.R;
import com.minelor.spartanwar.GameActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 本地推送的服务
 *
 */

public class LocalNotificationService extends Service {

    /**
     * Timer of the latest start command; a daemon thread, so it does not by itself keep the
     * process alive.
     */
    private Timer timer;
    NotificationManager notificationManager;
    /**
     * Largest scheduled time seen so far, in epoch milliseconds; package-visible so
     * NotificationTask can read it, and never lowered while this instance lives.
     */
    long lastNotificationTime = 0;
    private CharSequence title;

    /* (non-Javadoc)
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind( Intent intent ) {
        // The service is only started, never bound, so binding returns null.
        return null;
    }

    /**
     * Offsets the array index by 200, so entry 0 posts as notification 200 and entry 3 as 203; the
     * same index on a later start replaces the earlier notification.
     */
    private int toNotificationId( int id ) {
        return id + 200;
    }

    /* (non-Javadoc)
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
        notificationManager =
                ( NotificationManager ) getSystemService( NOTIFICATION_SERVICE );
        title = getText( R.string.local_notification_title );
        super.onCreate();
    }

    @SuppressWarnings( "deprecation" )
    Notification buildNotification( String text, long notificationTime ) {
        Notification notification = new Notification( R.drawable.icon, text, notificationTime );
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.RED;
        notification.ledOnMS = 1000;
        notification.ledOffMS = 500;
        notification.setLatestEventInfo(this, title, text, buildContentIntent());
        return notification;
    }

    private PendingIntent buildContentIntent() {
        Intent intent = new Intent( this, GameActivity.class );
        // SINGLE_TOP with CLEAR_TOP brings an existing GameActivity forward instead of stacking a
        // new copy on top of it.
        intent.setFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity( this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT );
    }

    private TimerTask createScheduledTask( int id, String text, long notificationTime ) {
        return new NotificationTask( this, id, text, notificationTime );
    }

    /* (non-Javadoc)
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
        if ( timer != null ) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        super.onDestroy();
    }

    private boolean isValidRequest( Intent intent, int flags ) {
        boolean isValidConfig = true;
        // Only a redelivered intent, a restart after the process was killed, is checked against
        // the stored switches; a fresh start skips this, as createLocalServiceIntent checks BUILD
        // and COMBAT before building the intent.
        if ( flags == Service.START_FLAG_REDELIVERY ) {
            SharedPreferences sharedSettings = this.getSharedPreferences("spartan_war_config", 0);
            if ( !sharedSettings.getBoolean("BUILD", false)
                    && !sharedSettings.getBoolean("COMBAT", false) ) {
                isValidConfig = false;
            }
        }
        // Both extras must be present; their lengths are not compared, so the times array must be
        // at least as long as the contents array.
        return isValidConfig
                && ( intent != null && intent.getStringArrayExtra( "NOTIFICATION_CONTENTS" ) != null && intent
                .getLongArrayExtra( "NOTIFICATION_TIMES" ) != null );
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        // A missing extra or both switches off stops the service and asks the system not to
        // restart it.
        if ( !isValidRequest( intent, flags ) ) {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        String[] notificationContents = intent.getStringArrayExtra( "NOTIFICATION_CONTENTS" );
        long[] notificationTimes = intent.getLongArrayExtra( "NOTIFICATION_TIMES" );
        timer = new Timer( "LocalNotificationService Timer", true );
        for ( int i = 0; i < notificationContents.length; ++i ) {
            long notificationTime = notificationTimes[i];
            // Keeps the maximum, so times 5000, 9000 and 7000 leave 9000 and only the task at 9000
            // stops the service.
            lastNotificationTime = ( lastNotificationTime < notificationTime ) ? notificationTime : lastNotificationTime;

            Date date = new Date( notificationTime );
            // A date already in the past makes Timer run that task at once, so stale entries post
            // immediately.
            timer.schedule( createScheduledTask( toNotificationId( i ), notificationContents[i],
                    notificationTime ), date );
        }
        // The intent is kept so the system redelivers it if the process dies before the
        // notifications fire.
        return Service.START_REDELIVER_INTENT;
    }
}
