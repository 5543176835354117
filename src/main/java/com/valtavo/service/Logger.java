/*
 * Static wrapper over android.util.Log under one tag. Every method does nothing until the shared
 * enabled flag is true, so messages sent earlier are dropped, not buffered.
 */
package com.valtavo.service;

import android.util.Log;

/**
 * Writes to android.util.Log while enabled
 */
public class Logger {

    private static final String TAG = "VpnClientService";

    /**
     * Set by VpnClientService from debugLogging
     */
    public static boolean enabled = false;

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }

    public static void info(String message) {
        if (enabled) {
            Log.i(TAG, message);
        }
    }

    /**
     * String.format runs only when enabled; a format that does not match its args throws an
     * IllegalFormatException.
     */
    public static void info(String format, Object... args) {
        if (enabled) {
            Log.i(TAG, String.format(format, args));
        }
    }

    public static void warn(String message) {
        if (enabled) {
            Log.w(TAG, message);
        }
    }

    public static void error(Throwable error, String message) {
        if (enabled) {
            Log.e(TAG, message, error);
        }
    }
}
