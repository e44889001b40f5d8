package com.cleversolutions.ads

/**
 * What the app hears of the ad shown by [MediationManager.show].
 */
interface AdCallback {
    fun onShown() {}
    fun onShowFailed(message: String) {}
    fun onClicked() {}
    /** The user earned the reward of a rewarded ad. */
    fun onComplete() {}
    fun onClosed() {}
}
