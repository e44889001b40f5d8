/*
 * Stand-in for the rewarded ads of Yandex's Mobile Ads SDK, which is not served here.
 */
package com.yandex.mobile.ads.rewarded

import android.content.Context
import com.yandex.mobile.ads.AdRequest
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.BaseAd

class Reward(val amount: Int, val type: String)

interface RewardedAdEventListener {
    fun onAdLoaded()
    fun onAdFailedToLoad(e: AdRequestError?)
    fun onAdShown()
    fun onRewarded(reward: Reward)
    fun onAdDismissed()
    fun onAdLeftApplication()
    fun onAdOpened()
    fun onAdClosed()
}

class RewardedAd(val context: Context) : BaseAd() {
    private var listener: RewardedAdEventListener? = null

    fun setRewardedAdEventListener(listener: RewardedAdEventListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) = load { listener?.onAdLoaded() }

    /**
     * Fires shown, a fixed reward and dismissed at once. The real SDK displays the ad first.
     */
    fun show() {
        isLoaded = false
        listener?.onAdShown()
        listener?.onRewarded(Reward(1, "reward"))
        listener?.onAdDismissed()
    }
}
