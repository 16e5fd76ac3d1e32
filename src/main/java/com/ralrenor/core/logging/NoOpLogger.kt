/*
 * Implements every Logger level as an empty body returning Unit, so a call costs only the work of
 * building its arguments.
 */
package com.ralrenor.core.logging

/**
 * [Logger] that drops every message.
 */
object NoOpLogger : Logger {
    override fun d(tag: String, message: String) = Unit
    override fun i(tag: String, message: String) = Unit
    override fun w(tag: String, message: String, throwable: Throwable?) = Unit
    override fun e(tag: String, message: String, throwable: Throwable?) = Unit
}
