/*
 * Robolectric tests that check how YandexProvider words load errors, maps banner sizes, picks
 * interstitial block ids by orientation, edits a loaded banner's WebView layout and ties
 * interstitial readiness to connectivity. Each test starts from a new activity that is both kept
 * in a field and set into CASWeakActivity. Checks that need a finished load come after idleMain(),
 * because the Yandex classes in use post their load callbacks to the main looper.
 */
package com.cleversolutions.internal.adapters

import android.app.Activity
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.ads.mediation.AdAgent
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.loadFailures
import com.cleversolutions.idleMain
import com.cleversolutions.newActivity
import com.yandex.mobile.ads.AdEventListener
import com.yandex.mobile.ads.AdRequestError
import com.yandex.mobile.ads.AdView
import com.yandex.mobile.ads.InterstitialAd
import com.yandex.mobile.ads.InterstitialEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class YandexProviderTest {
    private val provider = YandexProvider()
    private val info = MediationInfo(emptyMap(), true)
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = newActivity()
        CASWeakActivity.set(activity)
    }

    @Test
    fun loadErrorsAreWorded() {
        // The banner agent is itself the SDK listener, so errors are fed to it directly. Code 4 is
        // expected as "No Fill" rather than its description.
        val banner = provider.initBanner(info) as AdEventListener
        banner.onAdFailedToLoad(AdRequestError(4, "no ads"))
        // Code 2 should keep its own description, and a null interstitial error should become
        // "Unknown error".
        banner.onAdFailedToLoad(AdRequestError(2, "Network error"))
        (provider.initInterstitial(info) as InterstitialEventListener).onInterstitialFailedToLoad(null)
        assertEquals(
            listOf("No Fill", "Network error", "Unknown error"),
            loadFailures()
        )
    }

    @Test
    fun bannerSizes() {
        val banner = provider.initBanner(info)
        banner.size = AdSize.SmartBanner
        // SmartBanner is refused: requestAd returns "NotSupportedSize" instead of loading.
        assertEquals("NotSupportedSize", banner.requestAd())
        banner.size = AdSize(320, 50)
        banner.requestAd()
        // A 320 by 50 size must map to the SDK's shared BANNER_320x50 object, so it is checked by
        // identity.
        assertSame(com.yandex.mobile.ads.AdSize.BANNER_320x50, (banner.getView() as AdView).adSize)
        banner.size = AdSize.MediumRectangle
        banner.requestAd()
        // Any other size gets its own AdSize object, here 300 by 250.
        val flexible = (banner.getView() as AdView).adSize!!
        assertNotSame(com.yandex.mobile.ads.AdSize.BANNER_320x50, flexible)
        assertEquals(300 to 250, flexible.width to flexible.height)
    }

    @Test
    fun interstitialPlacement() {
        // With false as the second MediationInfo argument, initInterstitial is expected to throw
        // the message "Empty placement".
        val error = assertThrows(Exception::class.java) { provider.initInterstitial(MediationInfo(emptyMap(), false)) }
        assertEquals("Empty placement", error.message)
        assertEquals("R-M-DEMO-320x480", blockId(provider.initInterstitial(info)))
        // The agent is built under landscape qualifiers with a new activity, and the block id is
        // expected to flip to its 480x320 form.
        RuntimeEnvironment.setQualifiers("+land")
        CASWeakActivity.set(newActivity())
        assertEquals("R-M-DEMO-480x320", blockId(provider.initInterstitial(info)))
    }

    /**
     * Requests first, because the InterstitialAd is read through getView only after requestAd.
     */
    private fun blockId(agent: AdAgent): String? {
        agent.requestAd()
        return (agent.getView() as InterstitialAd).blockId
    }

    @Test
    fun loadedBannerFirstWebViewLosesCenterInParent() {
        val banner = provider.initBanner(info)
        banner.requestAd()
        val view = banner.getView() as AdView
        // The plain view at index 0 makes the expected change land on the first WebView, not on
        // the first child.
        view.addView(View(activity))
        val webViews = List(2) {
            WebView(activity).also {
                view.addView(it, RelativeLayout.LayoutParams(1, 1).apply { addRule(RelativeLayout.CENTER_IN_PARENT) })
            }
        }
        idleMain()
        // getRule returns 0 once the rule is removed, so only the first WebView loses centring and
        // the second keeps TRUE.
        assertEquals(
            listOf(0, RelativeLayout.TRUE),
            webViews.map { (it.layoutParams as RelativeLayout.LayoutParams).getRule(RelativeLayout.CENTER_IN_PARENT) }
        )
    }

    @Test
    fun loadedInterstitialIsNotReadyWhileOffline() {
        val interstitial = provider.initInterstitial(info)
        interstitial.requestAd()
        idleMain()
        assertTrue(interstitial.isAdReady())
        // Clearing the active network through Robolectric's shadow should make an already loaded
        // interstitial report not ready.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(interstitial.isAdReady())
    }
}
