package com.ralrenor.core.logging

import com.ralrenor.BuildConfig

/**
 * The default logger for the current build:
 * - Debug builds → [DebugLogger].
 * - Release builds → [NoOpLogger] (silent).
 */
fun defaultLogger(): Logger = if (BuildConfig.DEBUG) DebugLogger() else NoOpLogger
