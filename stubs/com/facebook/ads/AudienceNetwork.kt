/*
 * Stand-in for Facebook's Audience Network SDK, which is not served here; no ad service behind it.
 * Only the members that FacebookProvider calls: init succeeds, loadAd reports loaded on the main
 * looper, show reports displayed (rewarded: the impression and completion) then dismissed, destroy
 * invalidates, and the debug settings are recorded.
 */
package com.facebook.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.RelativeLayout

object BuildConfig {
    const val VERSION_NAME = "5.9.0"
}

private fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

object AdSettings {
    var debugBuildOn = false
    var debuggerOn = false

    @JvmStatic
    fun setDebugBuild(debug: Boolean) {
        debugBuildOn = debug
    }

    @JvmStatic
    fun turnOnSDKDebugger(context: Context?) {
        debuggerOn = true
    }
}

object AudienceNetworkAds {
    interface InitListener {
        fun onInitialized(result: InitResult?)
    }

    class InitResult(val isSuccess: Boolean, val message: String?)

    class InitSettingsBuilder(val context: Context) {
        private var listener: InitListener? = null

        fun withInitListener(listener: InitListener) = apply { this.listener = listener }

        /**
         * Always reports success on the main looper without contacting anything. The real SDK can
         * deliver a failed InitResult.
         */
        fun initialize() = postMain { listener?.onInitialized(InitResult(true, "Success")) }
    }

    @JvmStatic
    fun buildInitSettings(context: Context) = InitSettingsBuilder(context)
}

interface Ad

class AdError(val errorMessage: String?)

enum class AdSize { BANNER_HEIGHT_50, BANNER_HEIGHT_90, RECTANGLE_HEIGHT_250 }

interface AdListener {
    fun onError(ad: Ad?, error: AdError?)
    fun onAdLoaded(ad: Ad?)
    fun onAdClicked(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
}

interface InterstitialAdListener : AdListener {
    fun onInterstitialDisplayed(ad: Ad?)
    fun onInterstitialDismissed(ad: Ad?)
}

interface RewardedVideoAdListener : AdListener {
    fun onRewardedVideoCompleted()
    fun onRewardedVideoClosed()
}

class LoadAdConfig<L : AdListener> {
    var listener: L? = null
        private set

    fun withAdListener(listener: L) = apply { this.listener = listener }
    fun build() = this
}

/** The load state that every ad of this stand-in keeps. */
class AdState<L : AdListener>(private val ad: Ad) {
    var listener: L? = null
    var loaded = false
    var invalidated = false

    /**
     * Loading never fails here and onError is never called, while the real SDK reports load
     * failures through onError.
     */
    fun load(config: LoadAdConfig<L>) {
        listener = config.listener
        postMain {
            if (!invalidated) {
                loaded = true
                listener?.onAdLoaded(ad)
            }
        }
    }

    fun destroy() {
        invalidated = true
    }
}

class AdView(context: Context?, val placementId: String, val adSize: AdSize) : RelativeLayout(context), Ad {
    val state = AdState<AdListener>(this)
    val isAdInvalidated get() = state.invalidated

    fun buildLoadAdConfig() = LoadAdConfig<AdListener>()
    fun loadAd(config: LoadAdConfig<AdListener>) = state.load(config)
    fun destroy() = state.destroy()
}

/** An ad that covers the screen: show reports its events, then it is used up. */
abstract class FullScreenAd<L : AdListener>(val context: Context, val placementId: String) : Ad {
    val state = AdState<L>(this)
    val isAdLoaded get() = state.loaded
    val isAdInvalidated get() = state.invalidated

    fun buildLoadAdConfig() = LoadAdConfig<L>()
    fun loadAd(config: LoadAdConfig<L>) = state.load(config)
    fun destroy() = state.destroy()

    /**
     * Reports the whole display at once and returns true without showing a screen. The real SDK
     * reports dismissal only when the user closes the ad.
     */
    fun show(): Boolean {
        state.loaded = false
        state.listener?.let { report(it) }
        return true
    }

    protected abstract fun report(listener: L)
}

class InterstitialAd(context: Context, placementId: String) :
    FullScreenAd<InterstitialAdListener>(context, placementId) {
    override fun report(listener: InterstitialAdListener) {
        listener.onInterstitialDisplayed(this)
        listener.onInterstitialDismissed(this)
    }
}

class RewardedVideoAd(context: Context, placementId: String) :
    FullScreenAd<RewardedVideoAdListener>(context, placementId) {
    override fun report(listener: RewardedVideoAdListener) {
        listener.onLoggingImpression(this)
        listener.onRewardedVideoCompleted()
        listener.onRewardedVideoClosed()
    }
}
