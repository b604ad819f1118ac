/*
 * Enumerates the request modes of an extended HTTP call and maps an integer code back to its
 * constant with fromValue.
 */
package com.minelor.spartanwar.utils.network;

public enum ExtHttpMode
{
    EXT_HTTP_MODE_NORMAL(0),
    EXT_HTTP_MODE_DOWNLOAD(1),
    EXT_HTTP_MODE_NOT_ENCRYPT(2);
    private int value = 0;
    private ExtHttpMode(int d) {this.value = d;}
    public static ExtHttpMode fromValue(int d)
    {
        ExtHttpMode e;
        switch (d)
        {
            case 0:
            // Any code other than 1 or 2, such as -1 or 5, falls back to EXT_HTTP_MODE_NORMAL.
            default:
                e = EXT_HTTP_MODE_NORMAL;
                break;
            case 1:
                e = EXT_HTTP_MODE_DOWNLOAD;
                break;
            case 2:
                e = EXT_HTTP_MODE_NOT_ENCRYPT;
                break;
        }
        return e;
    }
}
