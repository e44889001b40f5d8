/*
 * Serves Ad Manager ads through the Google Mobile Ads publisher classes. `initMain` reports
 * success at once, and listener handling, size conversion, request building and the rewarded agent
 * all come from `AdmobProvider`. The banner and interstitial agents create their SDK object in
 * `requestAd`. They then pass themselves as the `Callable` to `CallHandler.awaitMain`, whose
 * `call()` runs `loadAdMain` to attach the shared listener and start the load.
 */
package com.cleversolutions.internal.adapters

import android.graphics.Color
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.AdBannerAgent
import com.cleversolutions.ads.mediation.AdProvider
import com.cleversolutions.ads.mediation.NetworkWrapper
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.basement.CallHandler
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

import java.util.concurrent.Callable

class GoogleAdProvider : AdProvider {

    override fun getVersionAndVerify(): String {
        // `Class.forName` throws when the publisher SDK is missing, which makes this method fail
        // instead of returning a version.
        val clazz = Class.forName("com.google.android.gms.ads.doubleclick.PublisherInterstitialAd")
        // The class lookup is the presence check. The version comes from the package manifest,
        // which an app's classes seldom carry, so it is empty when unknown.
        return clazz.`package`?.implementationVersion ?: ""
    }

    override fun prepareSettings(info: MediationInfo, wrapper: NetworkWrapper) {
        // Sets the default loading mode to 3. This is the only setting this provider prepares.
        info.setLoadingModeDefault(3)
    }

    override fun initMain(wrapper: NetworkWrapper) {
        // No SDK initialization step is performed here, so the wrapper is told the network is
        // ready straight away.
        wrapper.onInitialized(true)
    }

    override fun initBanner(info: MediationInfo): AdBannerAgent {
        val unit = info.getString("banner_AdUnit", "/6499/example/banner")
        return BannerAgent(unit)
    }

    override fun initInterstitial(info: MediationInfo): AdAgent {
        val unit = info.getString("inter_AdUnit", "/6499/example/interstitial")
        return InterstitialAgent(unit)
    }

    override fun initRewarded(info: MediationInfo): AdAgent {
        val unit = info.getString("reward_AdUnit", "/6499/example/rewarded-video")
        // Rewarded ads reuse the AdMob rewarded agent, tagged with the AdManager network.
        return AdmobProvider.RewardedAgent(unit, AdNetwork.AdManager)
    }

    private class BannerAgent(val adUnit: String) : AdBannerAgent(false), Callable<Any> {

        init {
            if (adUnit.isEmpty()) throw Exception("Empty ad unit")
        }

        /**
         * Created once per agent and attached again on every load, so all callbacks come back to
         * this agent.
         */
        private val listener = AdmobProvider.AdListenerAgent(this)
        private var adView: PublisherAdView? = null

        override fun getView(): PublisherAdView? {
            return adView
        }

        override fun getNetwork(): AdNetwork {
            return AdNetwork.AdManager
        }

        override fun showAd() {
            super.showAd()
            // Resumes the view paused in `loadAdMain`. The `!!` requires an existing view when the
            // ad is shown.
            getView()!!.resume()
        }

        override fun hideAd() {
            super.hideAd()
            getView()?.pause()
        }

        override fun requestAd(): String? {
            // A new view is built when the requested size differs from the loaded one or when no
            // view exists. For example, a loaded 320x50 banner followed by a 300x250 request
            // disposes the old view and creates a new one.
            if (size != loadedSize || getView() == null) {
                // reset old ad view
                disposeAd()
                loadedSize = size
                adView = PublisherAdView(CASWeakActivity.instance!!.context).apply {
                    setBackgroundColor(Color.TRANSPARENT)
                    setAdSizes(AdmobProvider.convertSize(size))
                    adUnitId = adUnit
                }
            } else if (isAdReady()) {
                onAdLoaded()
                return null
            }

            // Sends `call()` to the main thread, with 30 passed as given, so the load itself runs
            // through `loadAdMain`.
            CallHandler.awaitMain(30, this)
            return super.requestAd()
        }

        override fun call(): Any? {
            loadAdMain()
            return Unit
        }

        fun loadAdMain() {
            getView()!!.apply {
                // The view stays paused while it loads and is only resumed by `showAd`.
                pause()
                adListener = listener
                // The request is built from this agent's `adSettings` through the shared AdMob
                // helper.
                loadAd(AdmobProvider.createPublisherRequest(adSettings))
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            adView = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            (lastView as? PublisherAdView)?.destroy()
        }

        override fun getVersionInfo(): String {
            return ""
        }
    }

    private class InterstitialAgent(val adUnit: String) : AdAgent(), Callable<Any> {

        init {
            if (adUnit.isEmpty()) throw Exception("Empty ad unit")
        }

        private val listener = AdmobProvider.AdListenerAgent(this)
        private var adView: PublisherInterstitialAd? = null

        override fun getView(): PublisherInterstitialAd? {
            return adView
        }

        override fun requestAd(): String? {
            // A new interstitial replaces the stored one on every request. The context is read
            // with a safe call, so it may be null.
            PublisherInterstitialAd(CASWeakActivity.instance?.context).apply {
                adUnitId = adUnit
                adView = this
            }

            CallHandler.awaitMain(30, this)
            return null
        }

        override fun call(): Any? {
            loadAdMain()
            return Unit
        }

        fun loadAdMain() {
            getView()!!.apply {
                adListener = listener
                loadAd(AdmobProvider.createPublisherRequest(adSettings))
            }
        }

        override fun getNetwork(): AdNetwork {
            return AdNetwork.AdManager
        }

        override fun getVersionInfo(): String {
            return ""
        }

        override fun isAdReady(): Boolean {
            val ad = getView()
            // Ready only when the SDK reports the interstitial as loaded.
            return ad != null && ad.isLoaded
        }

        override fun isAdCached(): Boolean {
            // Cached only when an ad object exists and the base agent also considers it cached.
            return getView() != null && super.isAdCached()
        }

        override fun showAd() {
            // Requires a current ad object, so check `isAdReady` first.
            getView()!!.show()
        }
    }
}
