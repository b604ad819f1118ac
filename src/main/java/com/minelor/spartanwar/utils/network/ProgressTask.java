/*
 * Runnable for download progress: it sends the percent with an empty byte array, since file data
 * is not passed on.
 */
package com.minelor.spartanwar.utils.network;

class ProgressTask implements Runnable {
    final ExtHttpConnection connection;
    final float progress;

    ProgressTask(ExtHttpConnection connection, float progress) {
        this.connection = connection;
        this.progress = progress;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaProgressCallback(this.progress, new byte[0]);
    }
}
