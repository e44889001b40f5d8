/*
 * Tests the adapter directly, mostly without a manager. It covers how the adapter reports a failed
 * or empty start and which banner sizes it accepts. It also checks that SDK errors become load
 * failure reasons and that a destroyed ad is no longer ready. The last test makes sure a click on
 * a shown banner reaches the app's callback. Each test starts with a fresh current activity.
 */
package com.cleversolutions.internal.adapters

import android.view.ViewGroup
import com.cleversolutions.RecordingCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.mediation.NetworkWrapper
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.casLogs
import com.cleversolutions.idleMain
import com.cleversolutions.internal.MediationManagerImpl
import com.cleversolutions.loadedManager
import com.cleversolutions.newActivity
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.InterstitialAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FacebookProviderTest {
    private val provider = FacebookProvider()
    /**
     * Demo-mode settings with no values, so the adapter's defaults apply.
     */
    private val info = MediationInfo(emptyMap(), true)

    @Before
    fun setUp() = CASWeakActivity.set(newActivity())

    @Test
    fun failedOrEmptyInitResultReportsNotInitialised() {
        // A loaded manager supplies a real NetworkWrapper for the adapter to report to.
        val manager = loadedManager() as MediationManagerImpl
        provider.initMain(NetworkWrapper(manager, AdNetwork.Facebook, provider, info))
        // A failed result must log its message, and a null result must log a fixed internal-error
        // reason.
        provider.onInitialized(AudienceNetworkAds.InitResult(false, "No app id"))
        provider.onInitialized(null)
        assertEquals(
            listOf("Facebook initialization failed: No app id", "Facebook initialization failed: Internal error"),
            casLogs().filter { it.contains("initialization failed") }
        )
    }

    @Test
    fun bannerRefusesSmartBannerAndReportsSdkErrors() {
        val banner = provider.initBanner(info)
        banner.size = AdSize.SmartBanner
        // SmartBanner is refused at once: requestAd returns the reason instead of starting a load.
        assertEquals("NotSupportedSize", banner.requestAd())
        banner.size = AdSize.Banner
        assertNull(banner.requestAd())
        (banner as AdListener).onError(null, AdError("Invalid placement"))
        assertTrue(casLogs().last().endsWith("failed to load: Invalid placement"))
    }

    @Test
    fun bannerViewIsBuiltAtTheRequestedSize() {
        val banner = provider.initBanner(info)
        // The first request uses the default banner size. The second must build a new view at the
        // medium rectangle size.
        banner.requestAd()
        idleMain()
        banner.size = AdSize.MediumRectangle
        banner.requestAd()
        assertEquals(com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250, (banner.getView() as AdView).adSize)
    }

    @Test
    fun invalidatedAdIsNotReady() {
        val banner = provider.initBanner(info)
        val interstitial = provider.initInterstitial(info)
        banner.requestAd()
        interstitial.requestAd()
        idleMain()
        // Both agents have loaded once the looper has run.
        assertTrue(banner.isAdReady() && interstitial.isAdReady())
        (banner.getView() as AdView).destroy()
        (interstitial.getView() as InterstitialAd).destroy()
        // Destroying the SDK object alone, with no new load, must make the agent not ready.
        assertFalse(banner.isAdReady())
        assertFalse(interstitial.isAdReady())
    }

    @Test
    fun clickReachesTheShowsCallback() {
        val activity = newActivity()
        val callback = RecordingCallback()
        // A full manager is used so that the click goes through a real show with its callback set.
        loadedManager(activity).show(AdType.Banner, callback, AdNetwork.Facebook)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val view = content.getChildAt(content.childCount - 1) as AdView
        // Simulates the SDK reporting a click on the banner view through the listener it was
        // given.
        view.state.listener!!.onAdClicked(view)
        assertEquals(listOf("shown", "clicked"), callback.events)
    }
}
