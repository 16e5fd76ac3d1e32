package com.ralrenor.core.monetization

import kotlinx.coroutines.flow.StateFlow

/**
 * Ads abstraction shared by every implementation.
 */
interface AdManager {
    /** Emits true while the user has an active premium entitlement (ads disabled). */
    val isPremium: StateFlow<Boolean>

    /** Pre-load an interstitial. */
    fun loadAds()

    /**
     * Show an interstitial before a save/share/export when one is ready, otherwise proceed.
     * [onAdDismissed] is invoked so the caller can continue the user action.
     */
    fun showInterstitialAd(onAdDismissed: () -> Unit)
}
