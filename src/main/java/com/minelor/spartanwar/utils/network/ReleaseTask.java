/*
 * Runnable that calls ExtHttpConnection.releaseJNI; release() posts it.
 */
package com.minelor.spartanwar.utils.network;

final class ReleaseTask implements Runnable {
    ReleaseTask() {
    }

    @Override
    public void run() {
        ExtHttpConnection.releaseJNI();
    }
}
