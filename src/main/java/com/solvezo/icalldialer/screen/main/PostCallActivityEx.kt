package com.solvezo.icalldialer.screen.main

import android.widget.FrameLayout
import com.solvezo.icalldialer.R
import com.solvezo.icalldialer.screen.utils.AdmobNative

/**
 * Loads a native ad into the post-call screen's flAds through AdmobNative. When the load fails,
 * flAds stays empty and the screen carries on.
 */
fun loadAdsNative(activity: PostCallActivity) {
    val flAds = activity.findViewById<FrameLayout>(R.id.flAds)
    val adView = activity.layoutInflater.inflate(R.layout.layout_native_ad, null)
    AdmobNative.loadAndShow(
        activity.lifecycle, activity, flAds, adView, "YOUR_NATIVE_AD_UNIT_ID", null, {}, {}
    )
}
