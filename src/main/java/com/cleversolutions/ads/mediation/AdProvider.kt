package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.MediationInfo

/**
 * The adapter of one ad network.
 */
interface AdProvider {
    /** Returns the network SDK's version, and throws when the SDK is missing. */
    fun getVersionAndVerify(): String

    fun prepareSettings(info: MediationInfo, wrapper: NetworkWrapper)

    /** Starts the network SDK, which reports through [NetworkWrapper.onInitialized]. */
    fun initMain(wrapper: NetworkWrapper)

    fun initBanner(info: MediationInfo): AdBannerAgent
    fun initInterstitial(info: MediationInfo): AdAgent
    fun initRewarded(info: MediationInfo): AdAgent
}
