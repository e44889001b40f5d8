/*
 * Adapts the Yandex Mobile Ads SDK to the mediation AdProvider contract by supplying banner,
 * interstitial and rewarded agents. initMain pushes the current debug and consent settings to the
 * SDK, subscribes this provider to later option changes, and then reports success. Each init
 * method reads a placement id from MediationInfo and hands it to an agent. Each agent creates a
 * new SDK object on every requestAd, keeps it in a private view field exposed through getView, and
 * turns SDK listener callbacks into the base agent's load, fail, show, click and close events.
 * disposeAd calls destroyMainThread and then clears the field, and the onDestroyMainThread
 * override destroys whatever SDK object it receives.
 */
package com.cleversolutions.internal.adapters

import android.content.res.Configuration
import android.graphics.Color
import android.webkit.WebView
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.AdBannerAgent
import com.cleversolutions.ads.mediation.AdProvider
import com.cleversolutions.ads.mediation.NetworkWrapper
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.basement.CallHandler
import com.cleversolutions.basement.logException
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdView
import com.yandex.mobile.ads.InterstitialAd
import com.yandex.mobile.ads.InterstitialEventListener
import com.yandex.mobile.ads.MobileAds
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexProvider : AdProvider, AdsSettings.OptionsListener {

    override fun prepareSettings(info: MediationInfo, wrapper: NetworkWrapper) {
        info.setLoadingModeDefault(3)
    }

    /**
     * The version is read through reflection, so if the SDK class is absent the call throws
     * ClassNotFoundException, which the Throwable declaration passes on to the caller.
     */
    @Throws(Throwable::class)
    override fun getVersionAndVerify(): String = Class.forName("com.yandex.mobile.ads.MobileAds")
        .getMethod("getLibraryVersion")
        .invoke(null) as String

    override fun initMain(wrapper: NetworkWrapper) {
        val settings = wrapper.settings

        // Logging is switched on here only when debug is already set. Later changes in either
        // direction arrive through onNativeDebugChanged once this provider is registered.
        if (settings.debugMode) {
            onNativeDebugChanged(true)
        }
        onConsentChanged(settings.consent)
        // The current values are applied first and the listener is added afterwards, so only later
        // changes to the options reach onConsentChanged and onNativeDebugChanged.
        settings.optionChangedEvent.add(this)
        wrapper.onInitialized(true)
    }

    override fun initBanner(info: MediationInfo): AdBannerAgent {
        return BannerAgent(info.getString("banner_id", "R-M-DEMO-320x50-app_install"))
    }

    override fun initInterstitial(info: MediationInfo): AdAgent {
        // Demo placements follow the activity's current orientation, so landscape gives
        // "R-M-DEMO-480x320" and anything else gives "R-M-DEMO-320x480". A non-demo config without
        // inter_id yields "", which makes InterstitialAgent's init throw. Banner and rewarded fall
        // back to demo ids instead.
        val placement = if (info.isDemo) {
            val orientation = CASWeakActivity.instance!!.context
                .resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                "R-M-DEMO-480x320"
            } else {
                "R-M-DEMO-320x480"
            }
        } else info.getString("inter_id", "")
        return InterstitialAgent(placement)
    }

    override fun initRewarded(info: MediationInfo): AdAgent {
        return RewardedAgent(info.getString("reward_id", "R-M-DEMO-rewarded-client-side-rtb"))
    }

    override fun onConsentChanged(consent: Boolean) {
        MobileAds.setUserConsent(consent)
    }

    override fun onNativeDebugChanged(debug: Boolean) {
        MobileAds.enableLogging(debug)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
    }

    private class BannerAgent(val placement: String) : AdBannerAgent(false), AdEventListener {

        init {
            // An empty id fails at construction, so the init method throws rather than returning
            // an agent.
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        override fun getNetwork() = AdNetwork.Yandex
        override fun getVersionInfo() = MobileAds.getLibraryVersion()

        private var view: AdView? = null
        override fun getView() = view

        override fun requestAd(): String? {
            // SmartBanner is refused by returning a reason string. Every other size goes on to
            // load.
            if (size == AdSize.SmartBanner) return "NotSupportedSize"
            // An agent that is already ready reports onAdLoaded again without building a new view.
            if (isAdReady()) {
                onAdLoaded()
                return null
            }
            // loadedSize records the size that the new view is built for.
            loadedSize = size
            // A failure while destroying the previous view is only logged, so the new request
            // still proceeds.
            try {
                view?.destroy()
            } catch (e: Throwable) {
                e.logException(info = "Yandex destroy")
            }

            val view = AdView(CASWeakActivity.instance!!.context)
            view.setBlockId(placement)
            // Exactly 320x50 uses the SDK's fixed constant. Any other size, for example 300x250,
            // becomes flexibleSize(300, 250).
            if (size.w == 320 && size.h == 50) view.adSize = com.yandex.mobile.ads.AdSize.BANNER_320x50
            else view.adSize = com.yandex.mobile.ads.AdSize.flexibleSize(size.w, size.h)
            view.setAdEventListener(this)
            view.setBackgroundColor(Color.TRANSPARENT)
            view.setAutoRefreshEnabled(true)
            view.loadAd(AdRequest.builder().build())
            this.view = view
            return super.requestAd()
        }

        /**
         * Resuming on show and pausing on hide tie the view's activity to its visibility.
         */
        override fun onAdShown() {
            super.onAdShown()
            view?.resume()
        }

        override fun hideAd() {
            view?.pause()
            super.hideAd()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            view = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            if (lastView is AdView) lastView.destroy()
        }

        override fun onAdLeftApplication() {
            onAdClicked()
        }

        /**
         * The first WebView child that has RelativeLayout params loses its CENTER_IN_PARENT rule.
         * The params are reassigned so the change is applied, and the loop stops at the first
         * WebView found either way.
         */
        override fun onAdLoaded() {
            view?.apply {
                for (i in 0 until childCount) {
                    val view = getChildAt(i)
                    if (view is WebView) {
                        val layoutParams = view.layoutParams
                        if (layoutParams is RelativeLayout.LayoutParams) {
                            layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT)
                            view.layoutParams = layoutParams
                        }
                        break
                    }
                }
            }
            super.onAdLoaded()
        }

        override fun onAdFailedToLoad(error: AdRequestError) {
            // Error code 4 is reported as "No Fill". Any other code passes on the SDK's
            // description.
            if (error.code == 4) onAdFailedToLoad("No Fill")
            else onAdFailedToLoad(error.description)
        }

        /**
         * Opened and closed events are ignored for banners, so only load, failure and click reach
         * the base agent.
         */
        override fun onAdClosed() {}
        override fun onAdOpened() {}
    }

    private class InterstitialAgent(val placement: String) : AdAgent(),
        InterstitialEventListener {
        override fun getNetwork() = AdNetwork.Yandex
        override fun getVersionInfo() = MobileAds.getLibraryVersion()

        init {
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        private var view: InterstitialAd? = null
        override fun getView() = view

        /**
         * Each request builds a new InterstitialAd and stores it in the field. Returning null
         * reports no immediate error, and the outcome arrives through the listener callbacks.
         */
        override fun requestAd(): String? {
            val view = InterstitialAd(CASWeakActivity.instance!!.context)
            view.setBlockId(placement)
            view.setInterstitialEventListener(this)
            view.loadAd(AdRequest.builder().build())
            this.view = view
            return null
        }

        /**
         * An ad counts as ready only when the SDK reports it loaded and CallHandler reports a
         * network connection.
         */
        override fun isAdReady(): Boolean =
            view?.isLoaded == true && CallHandler.isNetworkConnected

        override fun showAd() {
            // This relies on an earlier requestAd having set view. Without one, the !! throws.
            view!!.show()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            view = null
        }

        override fun onDestroyMainThread(lastView: Any) {
            if (lastView is InterstitialAd) lastView.destroy()
        }

        /**
         * The SDK callbacks map one-to-one onto the base agent's events. Leaving the application
         * is reported as a click.
         */
        override fun onInterstitialLoaded() {
            onAdLoaded()
        }

        override fun onInterstitialShown() {
            onAdShown()
        }

        override fun onAdLeftApplication() {
            onAdClicked()
        }

        override fun onInterstitialDismissed() {
            onAdClosed()
        }

        /**
         * A null error is reported as "Unknown error". Code 4 is reported as "No Fill".
         */
        override fun onInterstitialFailedToLoad(error: AdRequestError?) {
            if (error != null) {
                if (error.code == 4) onAdFailedToLoad("No Fill")
                else onAdFailedToLoad(error.description)
            }
            else onAdFailedToLoad("Unknown error")
        }

        override fun onAdOpened() {}
    }

    private class RewardedAgent(val placement: String) : AdAgent() {
        override fun getNetwork() = AdNetwork.Yandex
        override fun getVersionInfo() = MobileAds.getLibraryVersion()

        init {
            if (placement.isEmpty()) throw Exception("Empty placement")
        }

        private var view: RewardedAd? = null
        override fun getView() = view

        override fun requestAd(): String? {
            val view = RewardedAd(CASWeakActivity.instance!!.context)
            view.setBlockId(placement)
            // An anonymous listener is used, and every call into the agent is qualified with
            // this@RewardedAgent. Because the listener declares methods with the same names, such
            // as onAdShown and onAdLoaded, an unqualified call would invoke the listener's own
            // method instead.
            view.setRewardedAdEventListener(object : RewardedAdEventListener {
                override fun onAdLeftApplication() {
                    this@RewardedAgent.onAdClicked()
                }

                override fun onAdFailedToLoad(e: AdRequestError?) {
                    if (e != null) {
                        if (e.code == 4) this@RewardedAgent.onAdFailedToLoad("No Fill")
                        else this@RewardedAgent.onAdFailedToLoad(e.description)
                    }
                    else this@RewardedAgent.onAdFailedToLoad("Unknown error")
                }

                // Dismissal is what closes the ad for the base agent. The SDK's onAdClosed below
                // is ignored.
                override fun onAdDismissed() {
                    this@RewardedAgent.onAdClosed()
                }

                // Any reward marks the ad as completed. The Reward's contents are not read.
                override fun onRewarded(reward: Reward) {
                    this@RewardedAgent.onAdCompleted()
                }

                override fun onAdClosed() {
                }

                override fun onAdOpened() {
                }

                override fun onAdShown() {
                    this@RewardedAgent.onAdShown()
                }

                override fun onAdLoaded() {
                    this@RewardedAgent.onAdLoaded()
                }
            })
            view.loadAd(AdRequest.builder().build())
            this.view = view
            return null
        }

        override fun isAdReady(): Boolean =
            view?.isLoaded == true && CallHandler.isNetworkConnected

        override fun showAd() {
            view!!.show()
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread()
            view = null
        }

        /**
         * The type check keeps destroy limited to RewardedAd instances. Any other object passed in
         * is left untouched.
         */
        override fun onDestroyMainThread(lastView: Any) {
            if (lastView is RewardedAd) lastView.destroy()
        }
    }

}
