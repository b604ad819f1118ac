package com.cydefen.sdk;

/**
 * How a request's response is delivered: to its Callback, or to a caller blocked in a ...Sync call.
 */
public enum SessionMode {
    AsyncMode,
    BlockingMode
}
