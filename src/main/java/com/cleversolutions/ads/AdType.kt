package com.cleversolutions.ads

/**
 * The kinds of ad, each with its bit in the `enabledAdTypes` mask of CAS.initialize.
 */
enum class AdType(val flag: Int) {
    Banner(1),
    Interstitial(2),
    Rewarded(4)
}
