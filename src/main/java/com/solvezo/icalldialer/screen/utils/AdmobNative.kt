/*
 * Loads one native ad at a time into a shared slot and renders it into a layout the caller
 * supplies. load() builds an AdLoader whose native-ad callback destroys the previous ad, stores
 * the new one in currentUnifiedNativeAd and then runs the caller's success callback. show() wraps
 * a caller view in a NativeAdView and fills it from that slot through
 * populateUnifiedNativeAdView(). loadAndShow() chains the two, so show() runs only after a
 * successful load. Every caller shares the slot, so a later load destroys the ad an earlier screen
 * may still be showing.
 */
package com.solvezo.icalldialer.screen.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.solvezo.icalldialer.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MediaContent
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView

object AdmobNative {
    private val TAG = "AdmobNative"
    /**
     * Holds the most recently loaded ad. It is null before the first load and after an observed
     * lifecycle reaches ON_DESTROY.
     */
    var currentUnifiedNativeAd: NativeAd? = null

    /**
     * Registers each asset view found by id inside adView and fills it from nativeAd, hiding views
     * whose asset is absent, before handing the ad to the view.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: NativeAd, adView: NativeAdView
    ) {
        // Set the media view.
        val mediaGroup: ViewGroup? = adView.findViewById(R.id.ad_media)
        if (mediaGroup != null) {
            // A new MediaView is added on each populate, filling the ad_media container. This step
            // is skipped when the layout has no ad_media.
            val newMediaView = MediaView(adView.context)
            mediaGroup.addView(newMediaView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            adView.mediaView = newMediaView
        }
        // Headline and body are used below without null checks, so the layout given to show() must
        // contain ad_headline and ad_body, or the casts and !! throw.
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView =
            adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)
        (adView.headlineView as TextView).text = nativeAd.headline
        val mediaView: MediaView? = adView.mediaView
        val mediaContent: MediaContent? = nativeAd.mediaContent
        if (mediaView != null) {
            mediaContent?.let { mediaView.setMediaContent(it) }
        }

        // INVISIBLE keeps the body's space in the layout. The icon below uses GONE instead, which
        // collapses its space.
        if (nativeAd.body == null) {
            adView.bodyView!!.visibility = View.INVISIBLE
        } else {
            adView.bodyView!!.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        val callToActionView: View? = adView.callToActionView
        if (callToActionView != null) {
            if (nativeAd.callToAction == null) {
                callToActionView.visibility = View.INVISIBLE
            } else {
                callToActionView.visibility = View.VISIBLE
                // A call-to-action view that is neither a Button nor a TextView throws
                // ClassCastException at the cast below.
                if (callToActionView is Button) {
                    callToActionView.text = nativeAd.callToAction
                } else {
                    (callToActionView as TextView).text = nativeAd.callToAction
                }
            }
        }
        val iconView: View? = adView.iconView
        if (iconView != null) {
            if (nativeAd.icon == null) {
                iconView.visibility = View.GONE
            } else {
                (iconView as ImageView).setImageDrawable(
                    nativeAd.icon!!.drawable
                )
                iconView.setVisibility(View.VISIBLE)
            }
        }
        val priceView: View? = adView.priceView
        if (priceView != null) {
            if (nativeAd.price == null) {
                priceView.visibility = View.INVISIBLE
            } else {
                priceView.visibility = View.VISIBLE
                (priceView as TextView).text = nativeAd.price
            }
        }
        val storeView: View? = adView.storeView
        if (storeView != null) {
            if (nativeAd.store == null) {
                storeView.visibility = View.INVISIBLE
            } else {
                storeView.visibility = View.VISIBLE
                (storeView as TextView).text = nativeAd.store
            }
        }
        val starRatingView: View? =
            adView.starRatingView
        if (starRatingView != null) {
            if (nativeAd.starRating == null) {
                starRatingView.visibility = View.INVISIBLE
            } else {
                (starRatingView as RatingBar).rating =
                    nativeAd.starRating!!.toFloat()
                starRatingView.visibility = View.VISIBLE
            }
        }



        val advertiserView: View? = adView.advertiserView
        if (advertiserView != null) {
            if (nativeAd.advertiser == null) {
                advertiserView.visibility = View.INVISIBLE
            } else {
                (advertiserView as TextView).text = nativeAd.advertiser
                advertiserView.visibility = View.VISIBLE
            }
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Requests an ad for the unit id and, on success, renders it with show(). onLoadFaile runs
     * when loading fails and onClick runs on each ad click. show()'s Boolean result is discarded.
     */
    fun loadAndShow(
        lifecycle: Lifecycle?,
        activity: Context,
        layout: ViewGroup?,
        layoutAds: View?,
        id: String,
        tvAds: TextView?,
        onLoadFaile: () -> Unit,
        onClick: () -> Unit
    ) {
        load(
            id,
            lifecycle,
            activity,
            tvAds,
            {
                show(activity, layout, layoutAds)
            },
            { onLoadFaile() },
            { onClick() },
        )
    }

    /**
     * Starts one asynchronous request and returns at once. loadSuccess runs from the native-ad
     * callback after the slot has been updated. loadError runs from onAdFailedToLoad.
     */
    fun load(
        id: String,
        lifecycle: Lifecycle?,
        activity: Context,
        tvAds: TextView?,
        loadSuccess: () -> Unit,
        loadError: () -> Unit,
        onClick: () -> Unit
    ) {
        val builder = AdLoader.Builder(activity.applicationContext, id)
        builder.forNativeAd { nativeAd ->
            // OnUnifiedNativeAdLoadedListener implementation.
            if (currentUnifiedNativeAd != null) {
                currentUnifiedNativeAd!!.destroy()
            }
            // A new observer is added on every successful load. On ON_DESTROY it destroys
            // whichever ad is current at that moment and drops it, so no later show() renders it.
            lifecycle?.addObserver(LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_DESTROY -> {
                        currentUnifiedNativeAd?.destroy()
                        currentUnifiedNativeAd = null
                    }
                    else -> {}
                }
            })

            currentUnifiedNativeAd = nativeAd
            // tvAds gets the ad object's toString() text, not any ad asset.
            tvAds?.text = nativeAd.toString()
            loadSuccess()
        }

        // Video assets start muted.
        val videoOptions: VideoOptions =
            VideoOptions.Builder().setStartMuted(true).build()
        val adOptions: NativeAdOptions =
            NativeAdOptions.Builder().setVideoOptions(videoOptions).build()
        builder.withNativeAdOptions(adOptions)
        val adLoader: AdLoader =
            builder.withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    loadError()
                }

                // Does nothing extra, because success is handled in the forNativeAd callback
                // above.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    onClick()
                }
            }).build()
        adLoader.loadAd(AdRequest.Builder().build())
    }


    /**
     * Returns false only when layout is null. It returns true even when layoutAds is null or no ad
     * is loaded, and in those cases layout is left unchanged.
     */
    fun show(
        context: Context,
        layout: ViewGroup?,
        layoutAds: View?
    ): Boolean {
        if (layout == null) return false
        if (layoutAds != null) {
            val adView = NativeAdView(context)
            adView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            adView.removeAllViews()
            // layoutAds must not already have a parent, because ViewGroup.addView throws
            // IllegalStateException for a view that has one.
            adView.addView(layoutAds)
            // With no current ad, adView is dropped, but layoutAds stays attached to it.
            if (currentUnifiedNativeAd != null) {
                populateUnifiedNativeAdView(currentUnifiedNativeAd!!, adView)
                // Clears layout first so that it holds only the newly built ad view.
                layout.removeAllViews()
                layout.addView(adView)
            }
        }
        return true
    }
}
