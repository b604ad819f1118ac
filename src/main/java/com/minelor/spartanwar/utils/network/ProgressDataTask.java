/*
 * Runnable carrying a progress percent and the body bytes read so far; reportProgressWithData
 * creates it, and it passes both to jniCallLuaProgressCallback.
 */
package com.minelor.spartanwar.utils.network;

class ProgressDataTask implements Runnable {
    final ExtHttpConnection connection;
    final float progress;
    final byte[] data;

    ProgressDataTask(ExtHttpConnection connection, float progress, byte[] data) {
        this.connection = connection;
        this.progress = progress;
        this.data = data;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaProgressCallback(this.progress, this.data);
    }
}
