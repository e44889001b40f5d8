/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here; no ad service behind it.
 * Only the members that GoogleAdProvider and AdmobProvider call: loadAd reports loaded on the main
 * looper, show reports opened (rewarded: the reward) then closed, pause, resume and destroy are
 * recorded.
 */
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

internal fun postMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        @JvmField
        val SMART_BANNER = AdSize(-1, -2)
    }
}

object AdRequest {
    const val ERROR_CODE_NO_FILL = 3
}
