package com.cydefen.sdk;

/**
 * Error codes carried by Response. 0 is success; a response with 1 is still being worked on and
 * stays queued.
 */
public enum ErrorCode {
    TANGO_SDK_SUCCESS(0),
    TANGO_SDK_REQUEST_PENDING(1),
    TANGO_SDK_TANGO_APP_NOT_INSTALLED(2),
    TANGO_SDK_TANGO_APP_NO_SDK_SUPPORT(3),
    TANGO_SDK_WRAPPER_INVALID_JSON(4),
    TANGO_SDK_SYNC_TIMEOUT(5);

    private final int value;

    private ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
