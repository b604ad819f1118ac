package com.cydefen.sdk;

/**
 * Receives the events passed to processEventNotification, on the main thread.
 */
public interface EventHandler {
    public void handleEvent(Event event);
}
