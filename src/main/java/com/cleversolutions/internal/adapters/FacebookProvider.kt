/*
 * Connects the Audience Network SDK to the mediation layer. `initMain` saves the wrapper, applies
 * the debug setting and starts SDK initialization with this provider as the init listener, and
 * `onInitialized` then reports the result back to that wrapper. Each format gets its own agent,
 * built from a placement ID read from `MediationInfo`. Every agent owns one SDK ad object, turns
 * SDK listener callbacks into the base agent's lifecycle calls, and releases the object through
 * `destroyMainThread`/`onDestroyMainThread` when it is disposed.
 */
package com.cleversolutions.internal.adapters

import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.AdBannerAgent
import com.cleversolutions.ads.mediation.AdProvider
import com.cleversolutions.ads.mediation.NetworkWrapper
import com.cleversolutions.basement.CASWeakActivity
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSettings
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener

class FacebookProvider : AdProvider, AdsSettings.OptionsListener, AudienceNetworkAds.InitListener {

    /**
     * Set only in `initMain`. `onInitialized` uses safe calls, so a result that arrives while this
     * is still null is dropped.
     */
    private var listener: NetworkWrapper? = null

    override fun getVersionAndVerify(): String {
        // `Class.forName` throws when the SDK class is not on the classpath, so this call both
        // reads the version and fails when the SDK is absent.
        return Class.forName("com.facebook.ads.BuildConfig").getField("VERSION_NAME").get(null) as String
    }

    override fun prepareSettings(info: MediationInfo, wrapper: NetworkWrapper) {

    }

    override fun initMain(wrapper: NetworkWrapper) {
        listener = wrapper
        wrapper.settings.apply {
            // Applies the current debug flag at once. Registering as a listener then routes later
            // option changes to `onNativeDebugChanged`.
            onNativeDebugChanged(debugMode)
            optionChangedEvent.add(this@FacebookProvider)
        }

        // The `!!` throws if no weak activity instance exists yet, so this must run after one is
        // set.
        AudienceNetworkAds.buildInitSettings(CASWeakActivity.instance!!.context)
                .withInitListener(this)
                .initialize()
    }

    override fun onInitialized(result: AudienceNetworkAds.InitResult?) {
        // A null result takes the failure branch with the message "Internal error".
        if (result?.isSuccess == true) listener?.onInitialized(true)
        else listener?.onInitialized(false, result?.message ?: "Internal error")
    }

    override fun initBanner(info: MediationInfo): AdBannerAgent {
        // The key falls back to the default text. A key that is present with an empty value makes
        // the agent constructor throw.
        val placement = info.getString("banner_PlacementID", "YOUR_PLACEMENT_ID")
        return BannerAgent(placement)
    }

    override fun initInterstitial(info: MediationInfo): AdAgent {
        val placement = info.getString("inter_PlacementID", "YOUR_PLACEMENT_ID")
        return InterstitialAgent(placement)
    }

    override fun initRewarded(info: MediationInfo): AdAgent {
        val placement = info.getString("reward_PlacementID", "YOUR_PLACEMENT_ID")
        return RewardedAgent(placement)
    }

    override fun onConsentChanged(consent: Boolean) {

    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {

    }

    override fun onNativeDebugChanged(debug: Boolean) {
        // Acts only when debug is true. A later false leaves the SDK debug settings as they were.
        if (debug){
            AdSettings.setDebugBuild(true)
            AdSettings.turnOnSDKDebugger(CASWeakActivity.instance?.context)
        }
    }

    /**
     * Banner agent that keeps one `AdView`. It reuses that view while the SDK size stays the same
     * and the loaded ad is still valid.
     */
    private class BannerAgent(val placement: String) : AdBannerAgent(true), AdListener {

        init {
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        private var adView: AdView? = null

        override fun getView(): AdView? {
            return adView
        }

        override fun getNetwork(): AdNetwork {
            return AdNetwork.Facebook
        }

        override fun requestAd(): String? {
            // SmartBanner is refused. Every other size gets a view at the SDK height that fits it,
            // and a view of another size is disposed first.
            if (size == AdSize.SmartBanner) return "NotSupportedSize"
            // The requested height picks the largest SDK height it can hold. For example, h=250
            // gives RECTANGLE_HEIGHT_250, h=100 gives BANNER_HEIGHT_90, and h=60 gives
            // BANNER_HEIGHT_50.
            val adSize = when {
                size.h >= 250 -> com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250
                size.h >= 90 -> com.facebook.ads.AdSize.BANNER_HEIGHT_90
                else -> com.facebook.ads.AdSize.BANNER_HEIGHT_50
            }
            // A view built for a different SDK height is disposed. That leaves `getView()` null,
            // so a new view is created below.
            if (getView()?.let { it.adSize != adSize } == true) disposeAd()
            // Recorded before the readiness check, so a reused ad is reported at the size now
            // requested.
            loadedSize = size
            // A loaded ad that has not been invalidated is reported as loaded again, with no new
            // network request.
            if (isAdReady()) {
                onAdLoaded()
                return null
            }

            // The activity is read with a safe call here, so a null activity is passed on to the
            // `AdView` constructor rather than throwing in this method.
            val ad = getView() ?: AdView(
                    CASWeakActivity.instance?.get(),
                    placement,
                    adSize
            ).also {
                adView = it
            }

            ad.loadAd(ad.buildLoadAdConfig()
                    .withAdListener(this)
                    .build()
            )

            return super.requestAd()
        }

        override fun isAdReady(): Boolean {
            // Needs the base readiness and a live view that the SDK has not invalidated. A null
            // view gives false.
            return super.isAdReady() && getView()?.isAdInvalidated == false
        }

        override fun disposeAd() {
            // The base state is cleared first, then the view is destroyed through the main-thread
            // hook, then the reference is dropped so the next request builds a new view.
            super.disposeAd()
            destroyMainThread()
            adView = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            (lastView as? AdView)?.destroy()
        }

        override fun onAdClicked(ad: Ad?) {
            onAdClicked()
        }

        override fun onError(ad: Ad?, error: AdError?) {
            // The error may be null, so the failure message can be null too.
            onAdFailedToLoad(error?.errorMessage)
        }

        override fun onAdLoaded(ad: Ad?) {
            onAdLoaded()
        }

        override fun onLoggingImpression(ad: Ad?) {

        }

        override fun getVersionInfo(): String {
            return "5.9.0"
        }
    }

    /**
     * Interstitial agent. Each request builds a new SDK ad and stores it as the current one.
     */
    private class InterstitialAgent(val placement: String) : AdAgent(), InterstitialAdListener {

        init {
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        private var adView: InterstitialAd? = null

        override fun getView(): InterstitialAd? {
            return adView
        }

        override fun getNetwork(): AdNetwork {
            return AdNetwork.Facebook
        }

        override fun requestAd(): String? {
            // Both `!!` operators throw when there is no weak activity or it has been cleared. The
            // null return means the load has been started, and its outcome arrives through the
            // listener callbacks.
            InterstitialAd(
                    CASWeakActivity.instance!!.get()!!,
                    placement
            ).also {
                it.loadAd(it.buildLoadAdConfig()
                        .withAdListener(this)
                        .build()
                )
                adView = it
            }
            return null
        }

        override fun isAdReady(): Boolean {
            val ad = getView()
            // Ready only once the SDK reports the ad as loaded and it has not been invalidated
            // since.
            return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
        }

        override fun showAd() {
            // Assumes a current ad object exists, so callers should check `isAdReady` first.
            getView()!!.show()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            adView = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            (lastView as? InterstitialAd)?.destroy()
        }

        override fun onInterstitialDisplayed(ad: Ad?) {
            // The SDK's displayed and dismissed events map to the base agent's shown and closed
            // calls.
            onAdShown()
        }

        override fun onAdClicked(ad: Ad?) {
            onAdClicked()
        }

        override fun onInterstitialDismissed(ad: Ad?) {
            onAdClosed()
        }

        override fun onError(ad: Ad?, error: AdError?) {
            onAdFailedToLoad(error?.errorMessage)
        }

        override fun onAdLoaded(ad: Ad?) {
            onAdLoaded()
        }

        override fun onLoggingImpression(ad: Ad?) {

        }

        override fun getVersionInfo(): String {
            return "5.9.0"
        }
    }

    /**
     * Rewarded agent. It loads the same way as the interstitial and also reports video completion
     * through `onAdCompleted`.
     */
    private class RewardedAgent(val placement: String) : AdAgent(), RewardedVideoAdListener {

        init {
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        private var adView: RewardedVideoAd? = null

        override fun getView(): RewardedVideoAd? {
            return adView
        }

        override fun getNetwork(): AdNetwork {
            return AdNetwork.Facebook
        }

        override fun requestAd(): String? {
            // The `!!` operators throw without a live activity. A null return means the request
            // has started.
            RewardedVideoAd(
                    CASWeakActivity.instance!!.get()!!,
                    placement
            ).also {
                it.loadAd(it.buildLoadAdConfig()
                        .withAdListener(this)
                        .build()
                )
                adView = it
            }
            return null
        }

        override fun isAdReady(): Boolean {
            val ad = getView()
            return ad != null && ad.isAdLoaded && !ad.isAdInvalidated
        }

        override fun showAd() {
            // Requires a current ad, so check `isAdReady` before calling.
            getView()!!.show()
        }

        override fun onRewardedVideoClosed() {
            // Closing is reported separately from completion. A video closed early produces
            // `onAdClosed` without `onAdCompleted`.
            onAdClosed()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            adView = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            (lastView as? RewardedVideoAd)?.destroy()
        }

        override fun onAdClicked(ad: Ad?) {
            onAdClicked()
        }

        override fun onRewardedVideoCompleted() {
            // The completion event from the SDK is forwarded as the base agent's completion.
            onAdCompleted()
        }

        override fun onError(ad: Ad?, error: AdError?) {
            onAdFailedToLoad(error?.errorMessage)
        }

        override fun onAdLoaded(ad: Ad?) {
            onAdLoaded()
        }

        // The rewarded listener has no display event, so the impression reports the ad shown.
        override fun onLoggingImpression(ad: Ad?) {
            onAdShown()
        }

        override fun getVersionInfo(): String {
            return "5.9.0"
        }
    }
}
