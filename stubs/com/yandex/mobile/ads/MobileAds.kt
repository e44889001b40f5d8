/*
 * Stand-in for Yandex's Mobile Ads SDK, which is not served here; no ad service behind it.
 * Only the members that YandexProvider calls: loadAd reports loaded on the main looper, show
 * reports shown (rewarded: the reward) then dismissed, destroy stops a pending load, and consent
 * and logging are recorded.
 */
package com.yandex.mobile.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object MobileAds {
    var consent: Boolean? = null
    var logging = false

    @JvmStatic
    fun getLibraryVersion() = "2.100"

    @JvmStatic
    fun setUserConsent(consent: Boolean) {
        this.consent = consent
    }

    @JvmStatic
    fun enableLogging(enabled: Boolean) {
        logging = enabled
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class AdRequestError(val code: Int, val description: String)

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val BANNER_320x50 = AdSize(320, 50)

        @JvmStatic
        fun flexibleSize(width: Int, height: Int) = AdSize(width, height)
    }
}

interface AdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(error: AdRequestError)
    fun onAdLeftApplication()
    fun onAdOpened()
    fun onAdClosed()
}

interface InterstitialEventListener {
    fun onInterstitialLoaded()
    fun onInterstitialFailedToLoad(error: AdRequestError?)
    fun onInterstitialShown()
    fun onInterstitialDismissed()
    fun onAdLeftApplication()
    fun onAdOpened()
}

/** The block id and load state that every ad of this stand-in keeps. */
abstract class BaseAd {
    var blockId: String? = null
        private set
    var isLoaded = false
        protected set
    protected var destroyed = false

    fun setBlockId(id: String) {
        blockId = id
    }

    protected fun load(onLoaded: () -> Unit) = postMain {
        if (!destroyed) {
            isLoaded = true
            onLoaded()
        }
    }

    fun destroy() {
        destroyed = true
        isLoaded = false
    }
}

class AdView(context: Context) : RelativeLayout(context) {
    var blockId: String? = null
        private set
    var adSize: AdSize? = null
    var autoRefresh = false
    var isPaused = false
    private var listener: AdEventListener? = null
    private var destroyed = false

    fun setBlockId(id: String) {
        blockId = id
    }

    fun setAdEventListener(listener: AdEventListener) {
        this.listener = listener
    }

    fun setAutoRefreshEnabled(enabled: Boolean) {
        autoRefresh = enabled
    }

    /**
     * Always reports loaded unless destroyed. The real SDK can call onAdFailedToLoad.
     */
    fun loadAd(request: AdRequest) = postMain {
        if (!destroyed) listener?.onAdLoaded()
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun destroy() {
        destroyed = true
    }
}

class InterstitialAd(val context: Context) : BaseAd() {
    private var listener: InterstitialEventListener? = null

    fun setInterstitialEventListener(listener: InterstitialEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = load { listener?.onInterstitialLoaded() }

    /**
     * Fires shown and dismissed at once without displaying anything. The real SDK waits for the
     * user to close the ad.
     */
    fun show() {
        isLoaded = false
        listener?.onInterstitialShown()
        listener?.onInterstitialDismissed()
    }
}
