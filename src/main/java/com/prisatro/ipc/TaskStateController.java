package com.prisatro.ipc;

/**
 * Implemented by the SDK session; CommunicatorToService asks it to bring the app's last activity
 * back to the front.
 */
public interface TaskStateController {
    public void bringToForeground();
}
