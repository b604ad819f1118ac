/*
 * Runnable that passes the current response code, which is still 0 if the failure came before any
 * response, and the message to jniCallLuaErrorCallback.
 */
package com.minelor.spartanwar.utils.network;

class ErrorCallbackTask implements Runnable {
    final ExtHttpConnection connection;
    final String message;

    ErrorCallbackTask(ExtHttpConnection connection, String message) {
        this.connection = connection;
        this.message = message;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaErrorCallback(this.connection.responseCode, this.message);
    }
}
