package com.cydefen.sdk;

/**
 * What a URL handed to handleUrl turned out to be; HandleUrlResult reads it by ordinal.
 */
public enum HandleUrlResultType {
    HANDLE_URL_RESULT_ERROR,
    HANDLE_URL_RESULT_MESSAGE,
    HANDLE_URL_RESULT_INVITE,
    HANDLE_URL_RESULT_GIFT,
    HANDLE_URL_RESULT_BRAG,
    HANDLE_URL_RESULT_SHARE
}
