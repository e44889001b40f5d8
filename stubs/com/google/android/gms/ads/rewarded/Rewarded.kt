/*
 * Stand-in for the rewarded ads of the Google Mobile Ads SDK, which is not served here.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.postMain

interface RewardItem

abstract class RewardedAdLoadCallback {
    open fun onRewardedAdLoaded() {}
    open fun onRewardedAdFailedToLoad(errorCode: Int) {}
}

abstract class RewardedAdCallback {
    open fun onRewardedAdOpened() {}
    abstract fun onUserEarnedReward(reward: RewardItem)
    open fun onRewardedAdClosed() {}
}

class RewardedAd(val context: Context, val adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: PublisherAdRequest, callback: RewardedAdLoadCallback) = postMain {
        isLoaded = true
        callback.onRewardedAdLoaded()
    }

    /**
     * Fires opened, the reward and closed at once, ignoring the activity. The real SDK shows the
     * ad first.
     */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        isLoaded = false
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(object : RewardItem {})
        callback.onRewardedAdClosed()
    }
}
