/*
 * Runnable that hands the connection's response code and local file path to the native download
 * callback.
 */
package com.minelor.spartanwar.utils.network;

class DownloadCallbackTask implements Runnable {
    final ExtHttpConnection connection;

    DownloadCallbackTask(ExtHttpConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        this.connection.jniCallLuaDownloadCallback(this.connection.responseCode, this.connection.localPath);
    }
}
