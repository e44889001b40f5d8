/*
 * Wraps the Google Mobile Ads SDK for the adapters. AdListenerAgent turns one ad's listener events
 * into the agent's onAd… calls. RewardedAgent loads and shows a rewarded ad through two SDK
 * callbacks, one for loading and one for showing. Each request reads the shared consent setting at
 * the time it is made.
 */
package com.cleversolutions.internal.adapters

import android.os.Bundle
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.basement.CASWeakActivity
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The Google Mobile Ads helpers and rewarded agent that the Ad Manager adapter shares.
 */
object AdmobProvider {

    /** Passes the SDK's events of one ad to its agent. */
    class AdListenerAgent(private val agent: AdAgent) : AdListener() {
        override fun onAdLoaded() = agent.onAdLoaded()
        /**
         * The numeric code becomes the text that the agent logs as the failure reason.
         */
        override fun onAdFailedToLoad(errorCode: Int) = agent.onAdFailedToLoad(errorMessage(errorCode))
        override fun onAdOpened() = agent.onAdShown()
        override fun onAdClicked() = agent.onAdClicked()
        override fun onAdClosed() = agent.onAdClosed()
    }

    class RewardedAgent(private val unit: String, private val network: AdNetwork) : AdAgent() {
        /**
         * Replaced on every request, so a reload drops the earlier ad object.
         */
        private var ad: RewardedAd? = null

        private val loadCallback = object : RewardedAdLoadCallback() {
            override fun onRewardedAdLoaded() = onAdLoaded()
            override fun onRewardedAdFailedToLoad(errorCode: Int) = onAdFailedToLoad(errorMessage(errorCode))
        }

        private val showCallback = object : RewardedAdCallback() {
            override fun onRewardedAdOpened() = onAdShown()
            // The reward becomes the completion that the app hears through onComplete; its amount
            // is not passed on.
            override fun onUserEarnedReward(reward: RewardItem) = onAdCompleted()
            override fun onRewardedAdClosed() = onAdClosed()
        }

        /**
         * The rewarded ad stands in as the agent's view, so destroyMainThread hands it over as
         * well.
         */
        override fun getView(): RewardedAd? = ad
        override fun getNetwork() = network

        /**
         * Loading reports back through loadCallback, so null is returned at once. A missing
         * activity reference throws here instead, and the manager's load turns that throw into a
         * load failure.
         */
        override fun requestAd(): String? {
            ad = RewardedAd(CASWeakActivity.instance!!.context, unit).apply {
                loadAd(createPublisherRequest(adSettings), loadCallback)
            }
            return null
        }

        /**
         * Readiness is asked of the SDK object, not the base class's loaded flag, so it is false
         * until a request has made an ad.
         */
        override fun isAdReady() = ad?.isLoaded == true

        override fun showAd() {
            // Throws when there is no ad or the activity is gone. The manager's show catches that
            // throw and reports onShowFailed.
            ad!!.show(CASWeakActivity.instance!!.get()!!, showCallback)
        }
    }

    @JvmStatic
    fun convertSize(size: AdSize): com.google.android.gms.ads.AdSize =
        if (size == AdSize.SmartBanner) com.google.android.gms.ads.AdSize.SMART_BANNER
        else com.google.android.gms.ads.AdSize(size.w, size.h)

    /** Asks for non-personalised ads while the user has not consented. */
    @JvmStatic
    fun createPublisherRequest(settings: AdsSettings): PublisherAdRequest {
        val builder = PublisherAdRequest.Builder()
        if (!settings.consent)
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, Bundle().apply { putString("npa", "1") })
        return builder.build()
    }

    /** A no-fill has the wording that the other networks use; any other code is passed on. */
    private fun errorMessage(code: Int) =
        if (code == AdRequest.ERROR_CODE_NO_FILL) "No Fill" else code.toString()
}
