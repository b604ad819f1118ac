/*
 * One-shot timer task that startTimeoutTimer schedules. If the request has not finished, it sets
 * timedOut, disconnects, and reports a timeout error when a common callback is registered. Setting
 * timedOut first makes the worker's read loops stop and its catch skip a second error report.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.utils.system.AppLog;

import java.util.TimerTask;

class TimeoutTask extends TimerTask {
    final ExtHttpConnection connection;

    TimeoutTask(ExtHttpConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        if (!this.connection.finished) { //未完成时，disconnect走超时流程，否则不做处理
            this.connection.timedOut = true;
            AppLog.logError("ExtHttpConnection", String.format("Connection Timout for milliseconds: %d, disconnect connection", this.connection.timeOut));
            try {
                this.connection.connection.disconnect();
            } catch (Exception e) {
                AppLog.logException("ExtHttpConnection", e);
            }
            if (this.connection.hasCommonCallBack) {
                this.connection.reportError("Connection Timout");
            }
        }
    }
}
