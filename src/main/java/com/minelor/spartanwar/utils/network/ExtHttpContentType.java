/*
 * Enumerates the content kinds of an extended HTTP response and maps an integer code back to its
 * constant with fromValue, which never returns null.
 */
package com.minelor.spartanwar.utils.network;

public enum ExtHttpContentType {
    EXT_HTTP_UNKNOWN (0),
    EXT_HTTP_TEXT (1),
    EXT_HTTP_BINARY (2),
    EXT_HTTP_JSON (3);
    private int value = 0;
    private ExtHttpContentType(int d) {this.value = d;}
    public static ExtHttpContentType fromValue(int d)
    {
        ExtHttpContentType e;
        switch (d)
        {
            case 0:
            // Sharing a label with case 0 makes every unlisted code, such as -1 or 7, resolve to
            // EXT_HTTP_UNKNOWN.
            default:
                e = EXT_HTTP_UNKNOWN;
                break;
            case 1:
                e = EXT_HTTP_TEXT;
                break;
            case 2:
                e = EXT_HTTP_BINARY;
                break;
            case 3:
                e = EXT_HTTP_JSON;
                break;
        }
        return e;
    }
}
