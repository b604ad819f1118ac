/*
 * Runnable that calls NetUtils.releaseJNI when run, so the call can be posted to another thread.
 */
package com.minelor.spartanwar.utils.network;

final class NetJniReleaser implements Runnable {
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        NetUtils.releaseJNI();
    }

}
