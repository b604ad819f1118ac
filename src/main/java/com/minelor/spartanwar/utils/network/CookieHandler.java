/*
 * Stores the cookies that responses set in one JDK CookieManager and copies the matching ones onto
 * later requests. saveCookies is meant to run once a response is in, and applyCookies before a
 * request is sent. Both work on the same manager.
 */
package com.minelor.spartanwar.utils.network;

import com.minelor.spartanwar.utils.system.AppLog;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that responses set and puts them on later requests to the same host and path.
 * One instance serves all connections (ExtHttpConnection.cookieHandler).
 */
class CookieHandler {
    /**
     * A null store makes CookieManager keep cookies only in memory for the life of this object,
     * and ACCEPT_ALL keeps cookies from any domain.
     */
    private final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    void applyCookies(HttpURLConnection connection) {
        try {
            Map<String, List<String>> headers = manager.get(connection.getURL().toURI(), connection.getRequestProperties());
            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                if (!header.getValue().isEmpty()) {
                    // Values for one header are joined, so the cookies a=1 and b=2 become "a=1;
                    // b=2". setRequestProperty replaces any value already set and throws once the
                    // connection is connected, which lands in the catch.
                    connection.setRequestProperty(header.getKey(), String.join("; ", header.getValue()));
                }
            }
        } catch (Exception e) {
            // Any failure, such as a URL that is no valid URI, is only logged, and the request
            // goes out without cookies.
            AppLog.logException("CookieHandler", e);
        }
    }

    void saveCookies(HttpURLConnection connection) {
        try {
            // The Set-Cookie headers among the response header fields are what the manager stores.
            manager.put(connection.getURL().toURI(), connection.getHeaderFields());
        } catch (Exception e) {
            AppLog.logException("CookieHandler", e);
        }
    }
}
