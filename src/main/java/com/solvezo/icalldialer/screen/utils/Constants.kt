/*
 * Holds app-wide mutable ad and analytics state as singleton fields, plus a helper that logs
 * analytics events.
 */
package com.solvezo.icalldialer.screen.utils

import android.os.Bundle
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics

object Constants {
    var mFirebaseAnalytics: FirebaseAnalytics? = null

    @JvmField
    var mInterstitialAd: InterstitialAd? = null

    var isClickAds: Boolean = false

    fun logEvent(event: String) {
        val bundle = Bundle()
        // Nothing is logged while mFirebaseAnalytics is null. Each event carries an empty Bundle.
        mFirebaseAnalytics?.logEvent(event, bundle)
    }

    var isShowOpenAds: Boolean = false
    var isShowAdsInter: Boolean = false
}
