package com.ralrenor.domain.model

/**
 * Whether processing should favour output quality or smaller files.
 */
enum class ProcessingPreference {
    /**
     * Reordering entries changes their ordinals and compareTo results.
     */
    PreferQuality,

    PreferSmallerFiles,
}
