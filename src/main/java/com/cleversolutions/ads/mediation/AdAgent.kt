package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CallHandler
import com.cleversolutions.basement.Debug
import com.cleversolutions.internal.MediationManagerImpl

/**
 * One ad of one network. The network's events reach the manager and the [AdCallback] of the
 * show in progress through the `onAd…` methods.
 */
abstract class AdAgent {
    /** The settings of the manager that created this agent. */
    var adSettings: AdsSettings = CAS.settings
        internal set
    internal var type = AdType.Interstitial
    internal var manager: MediationManagerImpl? = null
    internal var callback: AdCallback? = null
    private var loaded = false

    open fun getView(): Any? = null
    abstract fun getNetwork(): AdNetwork
    open fun getVersionInfo(): String = ""

    /** Starts loading. A non-null result is the reason that it failed at once. */
    open fun requestAd(): String? = null
    open fun isAdCached(): Boolean = loaded
    open fun isAdReady(): Boolean = loaded
    abstract fun showAd()

    open fun disposeAd() {
        loaded = false
    }

    /** Hands the current view to [onDestroyMainThread] on the main thread. */
    fun destroyMainThread() {
        val view = getView() ?: return
        CallHandler.post(0) { onDestroyMainThread(view) }
    }

    open fun onDestroyMainThread(lastView: Any) {}

    open fun onAdLoaded() {
        loaded = true
        Debug.log("${getNetwork()} $type loaded")
    }

    open fun onAdFailedToLoad(message: String?) {
        loaded = false
        Debug.log("${getNetwork()} $type failed to load: $message")
    }

    open fun onAdShown() {
        callback?.onShown()
    }

    open fun onAdClicked() {
        callback?.onClicked()
    }

    open fun onAdCompleted() {
        callback?.onComplete()
    }

    open fun onAdClosed() {
        callback?.onClosed()
        callback = null
        manager?.onAgentClosed(this)
    }
}
