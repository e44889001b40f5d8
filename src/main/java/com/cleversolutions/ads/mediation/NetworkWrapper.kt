/*
 * Carries a network's result of starting its SDK back to the manager. The adapter calls
 * onInitialized, which creates one agent for each ad type enabled in the manager's mask and hands
 * each agent to the manager, which loads it. Settings are read through the manager on every
 * access, so they match the manager's current ones.
 */
package com.cleversolutions.ads.mediation

import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.basement.Debug
import com.cleversolutions.basement.logException
import com.cleversolutions.internal.MediationManagerImpl

/**
 * The manager's link to one network.
 */
class NetworkWrapper internal constructor(
    private val manager: MediationManagerImpl,
    val network: AdNetwork,
    private val provider: AdProvider,
    private val info: MediationInfo
) {
    val settings: AdsSettings
        get() = manager.settings

    /**
     * On success creates the network's agents for the enabled ad types and requests their ads; a
     * failure is logged.
     */
    fun onInitialized(success: Boolean, error: String? = null) {
        // A failed start adds no agents, so show finds no ads of this network.
        if (!success) {
            Debug.log("$network initialization failed: $error")
            return
        }
        Debug.log("$network initialized, loading mode ${info.loadingMode}")
        for (type in AdType.values()) {
            // This skips the types whose bit is clear. For example, a mask of 1 makes only the
            // banner agent, since Banner's flag is 1, while 1 and 2 gives 0 and 1 and 4 gives 0.
            if (manager.enabledAdTypes and type.flag == 0) continue
            // A throw from one type's adapter is logged, and the remaining types are still
            // created.
            try {
                val agent = when (type) {
                    AdType.Banner -> provider.initBanner(info)
                    AdType.Interstitial -> provider.initInterstitial(info)
                    AdType.Rewarded -> provider.initRewarded(info)
                }
                manager.addAgent(agent, type)
            } catch (e: Throwable) {
                e.logException("$network $type agent not created")
            }
        }
    }
}
