/*
 * Runnable that, when run, passes the connection's response code (read at that moment) and the raw
 * response bytes to the native jniCallLuaBinaryCallback.
 */
package com.minelor.spartanwar.utils.network;

class BinaryCallbackTask implements Runnable {
    final ExtHttpConnection connection;
    final byte[] data;

    BinaryCallbackTask(ExtHttpConnection connection, byte[] data) {
        this.connection = connection;
        this.data = data;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaBinaryCallback(this.connection.responseCode, this.data);
    }
}
