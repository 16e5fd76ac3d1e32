package com.ralrenor.core.monetization

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * [AdManager] that never shows an ad: the dismissal callback runs immediately and
 * [isPremium] stays false.
 */
@Singleton
class NoOpAdManager @Inject constructor() : AdManager {

    override val isPremium: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()

    override fun loadAds() {
        // Nothing to load.
    }

    /**
     * Runs the callback at once on the calling thread, so the user action goes on with no ad.
     */
    override fun showInterstitialAd(onAdDismissed: () -> Unit) {
        onAdDismissed()
    }
}
