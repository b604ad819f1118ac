/*
 * Runnable that passes the connection's response code and decoded JSON text to
 * jniCallLuaJsonCallback when run.
 */
package com.minelor.spartanwar.utils.network;

class JsonCallbackTask implements Runnable {
    final ExtHttpConnection connection;
    final String json;

    JsonCallbackTask(ExtHttpConnection connection, String json) {
        this.connection = connection;
        this.json = json;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaJsonCallback(this.connection.responseCode, this.json);
    }
}
