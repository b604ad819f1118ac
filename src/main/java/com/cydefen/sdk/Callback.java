package com.cydefen.sdk;

/**
 * Receives the response of an async request, on the main thread.
 */
public interface Callback {
    public void process(Response response);
}
