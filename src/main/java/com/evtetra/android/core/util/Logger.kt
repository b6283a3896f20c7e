package com.evtetra.android.core.util

import android.util.Log

/**
 * The agent's log, under one tag.
 */
object Logger {
    private const val TAG = "Evtetra"

    fun i(message: String) {
        Log.i(TAG, message)
    }

    /**
     * error is optional; without it only the message is logged.
     */
    fun e(message: String, error: Throwable? = null) {
        Log.e(TAG, message, error)
    }
}
