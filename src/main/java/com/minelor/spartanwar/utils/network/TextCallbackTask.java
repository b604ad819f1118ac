/*
 * Runnable that passes the connection's response code and decoded text to jniCallLuaTextCallback
 * when run.
 */
package com.minelor.spartanwar.utils.network;

class TextCallbackTask implements Runnable {
    final ExtHttpConnection connection;
    final String text;

    TextCallbackTask(ExtHttpConnection connection, String text) {
        this.connection = connection;
        this.text = text;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaTextCallback(this.connection.responseCode, this.text);
    }
}
