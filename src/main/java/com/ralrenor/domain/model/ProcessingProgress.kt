package com.ralrenor.domain.model

/** Progress reported during an engine run. */
data class ProcessingProgress(
    val stage: Stage,
    /** 0f..1f, or null when indeterminate. */
    val fraction: Float? = null,
    val itemsDone: Int? = null,
    val itemsTotal: Int? = null,
) {
    /**
     * Entry order fixes the ordinals, so inserting a stage shifts every later one.
     */
    enum class Stage { Inspecting, Decoding, Transforming, Encoding, Searching, Verifying, Saving }
}
