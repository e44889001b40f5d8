/*
 * Stand-in for the Ad Manager part of the Google Mobile Ads SDK, which is not served here.
 */
package com.google.android.gms.ads.doubleclick

import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.postMain

class PublisherAdRequest(val extras: Map<Class<*>, Bundle>) {
    class Builder {
        private val extras = HashMap<Class<*>, Bundle>()

        fun addNetworkExtrasBundle(adapter: Class<*>, bundle: Bundle) = apply { extras[adapter] = bundle }
        fun build() = PublisherAdRequest(extras)
    }
}

class PublisherAdView(context: Context) : FrameLayout(context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var adSizes: List<AdSize> = emptyList()
        private set
    var isPaused = false
        private set
    var isDestroyed = false
        private set

    fun setAdSizes(vararg sizes: AdSize) {
        adSizes = sizes.toList()
    }

    /**
     * Ignores the request and ad unit and always reports loaded unless destroyed. The real SDK can
     * call onAdFailedToLoad.
     */
    fun loadAd(request: PublisherAdRequest) = postMain {
        if (!isDestroyed) adListener?.onAdLoaded()
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        isDestroyed = true
    }
}

class PublisherInterstitialAd(val context: Context?) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: PublisherAdRequest) = postMain {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
