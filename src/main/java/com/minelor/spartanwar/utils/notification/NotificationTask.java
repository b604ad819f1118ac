/*
 * One scheduled local notification: when the service's Timer fires it, it posts its text under its
 * id through the service's builder and stops the service if its time is the latest scheduled.
 */
package com.minelor.spartanwar.utils.notification;

import java.util.TimerTask;

class NotificationTask extends TimerTask {

    final String content;

    final int notificationId;

    final long time;

    final LocalNotificationService service;

    NotificationTask( LocalNotificationService service, int notificationId, String content, long time ) {
        this.service = service;
        this.notificationId = notificationId;
        this.content = content;
        this.time = time;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        service.notificationManager.notify( notificationId, service.buildNotification( content, time ) );
        // the last scheduled notification stops the service
        if ( time >= service.lastNotificationTime ) {
            service.stopSelf();
        }
    }

}
