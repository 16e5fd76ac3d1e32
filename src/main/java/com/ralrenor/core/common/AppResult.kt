package com.ralrenor.core.common

import com.ralrenor.domain.model.ImageError

/**
 * The outcome of an operation that can fail: a [Success] carrying its value, or a [Failure]
 * carrying the [ImageError] that explains it.
 */
sealed class AppResult<out T> {
    data class Success<out T>(val value: T) : AppResult<T>()

    data class Failure(val error: ImageError) : AppResult<Nothing>()
}
