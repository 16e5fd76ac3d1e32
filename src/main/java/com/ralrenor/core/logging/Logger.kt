package com.ralrenor.core.logging

/**
 * Tagged logging at four levels; [defaultLogger] picks the implementation for the build.
 */
interface Logger {
    fun d(tag: String, message: String)
    fun i(tag: String, message: String)
    fun w(tag: String, message: String, throwable: Throwable? = null)
    fun e(tag: String, message: String, throwable: Throwable? = null)
}
