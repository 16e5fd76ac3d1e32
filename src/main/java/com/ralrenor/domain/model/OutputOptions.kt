package com.ralrenor.domain.model

/**
 * Everything the user can choose about the produced file.
 */
data class OutputOptions(
    val format: ImageFormat,
    /** 1..100. */
    val quality: Int = 90,
    /** Null means no size target. */
    val targetSizeBytes: Long? = null,
    val resolutionPolicy: ResolutionPolicy = ResolutionPolicy.Balanced,
    /** Null means no DPI override. */
    val dpi: Int? = null,
    val backgroundColor: Int? = null,
) {
    /**
     * Returns Invalid at the first failed hard check; warnings are gathered only once all checks
     * pass.
     */
    fun validate(): ValidationResult {
        if (quality !in 1..100) return ValidationResult.Invalid("Quality must be between 1 and 100")
        // Zero or negative targets are rejected; null skips this check.
        if (targetSizeBytes != null && targetSizeBytes <= 0) return ValidationResult.Invalid("Target size must be greater than zero")
        // Bounds are inclusive, so 36 and 1200 both pass.
        if (dpi != null && dpi !in MIN_DPI..MAX_DPI) return ValidationResult.Invalid("DPI must be between $MIN_DPI and $MAX_DPI")

        val warnings = buildList {
            // Keyed on a size target being set, whatever the quality value is.
            if (targetSizeBytes != null && !format.respectsQuality) add(Warning.QualityIgnoredForFormat)
            if (dpi != null && !format.supportsDpiMetadata) add(Warning.DpiUnsupportedForFormat)
            // Only Preserve warns here. For example, a 5_000-byte target warns and 8_192 does not.
            if (targetSizeBytes != null && resolutionPolicy == ResolutionPolicy.Preserve &&
                targetSizeBytes < LIKELY_UNREACHABLE_BYTES
            ) {
                add(Warning.TargetLikelyUnreachableAtFixedSize)
            }
        }
        return ValidationResult.Valid(warnings)
    }

    sealed interface ValidationResult {
        data class Valid(val warnings: List<Warning>) : ValidationResult
        data class Invalid(val reason: String) : ValidationResult
    }

    /** Non-fatal conditions reported alongside a valid result. */
    enum class Warning {
        QualityIgnoredForFormat,
        DpiUnsupportedForFormat,
        TargetLikelyUnreachableAtFixedSize,
    }

    companion object {
        const val MIN_DPI = 36
        const val MAX_DPI = 1200
        // Targets below this are flagged as likely unreachable when dimensions are preserved.
        private const val LIKELY_UNREACHABLE_BYTES = 8_192L
    }
}
