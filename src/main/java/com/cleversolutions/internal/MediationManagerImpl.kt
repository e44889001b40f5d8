/*
 * At construction, the manager creates and verifies each network's adapter and starts it with a
 * wrapper through which the network reports back. Agents arrive later through addAgent, are loaded
 * at once and are kept in one list. show picks the first ready agent of the asked type and
 * network, takes the last shown banner off before a different banner goes up, and gives the
 * callback to that agent. When a full-screen agent closes, it is disposed and loaded again on the
 * main thread, so the same agent serves the next show.
 */
package com.cleversolutions.internal

import android.app.Activity
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.ads.mediation.AdBannerAgent
import com.cleversolutions.ads.mediation.AdProvider
import com.cleversolutions.ads.mediation.NetworkWrapper
import com.cleversolutions.basement.CallHandler
import com.cleversolutions.basement.Debug
import com.cleversolutions.basement.logException
import com.cleversolutions.internal.adapters.FacebookProvider
import com.cleversolutions.internal.adapters.GoogleAdProvider
import com.cleversolutions.internal.adapters.YandexProvider
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Starts every network whose SDK is present; each network's agents are added once it reports
 * that it is initialised.
 */
internal class MediationManagerImpl(
    @Suppress("UNUSED_PARAMETER") activity: Activity,
    override val managerID: String,
    val enabledAdTypes: Int,
    val settings: AdsSettingsImpl,
    demoAdMode: Boolean
) : MediationManager {
    /**
     * Copy-on-write, so show can scan the list while agents are being added.
     */
    private val agents = CopyOnWriteArrayList<AdAgent>()
    /**
     * The banner put on screen last. It is taken off when a different banner is shown.
     */
    private var shownBanner: AdBannerAgent? = null

    init {
        for (network in AdNetwork.values()) {
            // A network whose SDK is missing fails its check and is skipped.
            try {
                val provider = createProvider(network)
                // getVersionAndVerify throws when the SDK is missing, which jumps to the catch
                // before any setup is done for that network.
                Debug.log("$network verified, SDK ${provider.getVersionAndVerify()}")
                // There is no remote settings source, so the adapters' defaults apply.
                val info = MediationInfo(emptyMap(), demoAdMode)
                val wrapper = NetworkWrapper(this, network, provider, info)
                // Settings are prepared before the start, because onInitialized reads this info's
                // loading mode and the adapter builds its agents from the same info.
                provider.prepareSettings(info, wrapper)
                provider.initMain(wrapper)
            } catch (e: Throwable) {
                e.logException("$network skipped")
            }
        }
    }

    /**
     * The agent gets its type, manager and settings before it is stored, because show filters on
     * the type and onAdClosed reports to the manager. Loading comes last, so an early load result
     * finds the agent fully set up.
     */
    fun addAgent(agent: AdAgent, type: AdType) {
        agent.type = type
        agent.manager = this
        agent.adSettings = settings
        agents.add(agent)
        load(agent)
    }

    /**
     * Both kinds of failure end in onAdFailedToLoad. A non-null result from requestAd is passed as
     * the reason, and so is the text of any exception thrown.
     */
    private fun load(agent: AdAgent) {
        try {
            agent.requestAd()?.let { agent.onAdFailedToLoad(it) }
        } catch (e: Throwable) {
            agent.onAdFailedToLoad(e.toString())
        }
    }

    /** A full-screen ad is used up once it closes, so a new one is loaded. */
    fun onAgentClosed(agent: AdAgent) {
        // Banners are neither disposed nor reloaded when they close.
        if (agent is AdBannerAgent) return
        // Deferred to the main thread's queue instead of running inside the close callback.
        CallHandler.post(0) {
            agent.disposeAd()
            load(agent)
        }
    }

    override fun show(type: AdType, callback: AdCallback?, network: AdNetwork?) {
        // Agents are tried in the order they were added. With a null network, for example, the
        // earliest added interstitial that is ready wins, whatever its network.
        val agent = agents.firstOrNull {
            it.type == type && (network == null || it.getNetwork() == network) && it.isAdReady()
        }
        if (agent == null) {
            callback?.onShowFailed("No $type ad ready")
            return
        }
        if (agent is AdBannerAgent) {
            // Showing the same banner again does not hide it first; showAd detaches and re-adds it
            // itself.
            shownBanner?.takeIf { it !== agent }?.hideAd()
            shownBanner = agent
        }
        // Set before showAd, since the network can report shown or closed during that call.
        agent.callback = callback
        try {
            agent.showAd()
        } catch (e: Throwable) {
            // Cleared so that a failed show leaves no callback behind for later events of this
            // agent.
            agent.callback = null
            callback?.onShowFailed(e.toString())
        }
    }

    companion object {
        fun createProvider(network: AdNetwork): AdProvider = when (network) {
            AdNetwork.Facebook -> FacebookProvider()
            AdNetwork.AdManager -> GoogleAdProvider()
            AdNetwork.Yandex -> YandexProvider()
        }
    }
}
