/*
 * Runnable that calls NotificationUtils.releaseJNI; NotificationUtils.release posts it to the game
 * thread.
 */
package com.minelor.spartanwar.utils.notification;

final class NotificationJniReleaser implements Runnable {

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        NotificationUtils.releaseJNI();
    }

}
