package com.cydefen.sdk;

/**
 * Hands out the one session of the process.
 */
public class SessionFactory {
    private static SessionImpl session = new SessionImpl();

    public static Session getSession() {
        return session;
    }
}
