package com.quasavex.internal;

import android.util.Log;

/**
 * The SDK's log: each level goes to android.util.Log at the matching level.
 */
public final class Debug {

    /**
     * Only static methods are used, and the private constructor keeps the class from being
     * instantiated.
     */
    private Debug() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    /**
     * The throwable's stack trace is logged along with the message.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    /**
     * A failure that the SDK reports whatever the log level: logged as an error.
     */
    public static void ferror(String tag, String message) {
        Log.e(tag, message);
    }
}
