/*
 * Sends each of the four levels to the matching android.util.Log call, with tag and message
 * unchanged.
 */
package com.ralrenor.core.logging

import android.util.Log

/**
 * [Logger] that writes to logcat through [Log].
 */
class DebugLogger : Logger {
    override fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    override fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    /**
     * A null throwable is passed on as is, and Log then prints only the message.
     */
    override fun w(tag: String, message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }

    override fun e(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }
}
