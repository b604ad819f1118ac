/*
 * Maps each platform to a fixed int code and back; getPlatform returns null for any code other
 * than 0, 1 or 2.
 */
package com.cydefen.sdk;

public enum Platform {

    PlatformAny(0),
    PlatformIOS(1),
    PlatformAndroid(2);

    private final int value;

    public int getValue() {
        return value;
    }

    private Platform(int value) {
        this.value = value;
    }

    public static Platform getPlatform (int value) {
        switch (value) {
            case 0: return PlatformAny;
            case 1: return PlatformIOS;
            case 2: return PlatformAndroid;
            default: return null;
        }
    }
}
