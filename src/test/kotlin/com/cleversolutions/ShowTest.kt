/*
 * Drives the manager's show through a recording callback. Interstitials must show, close and load
 * again for each network, and rewarded ads must report completion. Banners must go onto the
 * activity's content with the previous one taken off. When nothing is ready the callback hears a
 * failure, and before initialize it hears nothing at all.
 */
package com.cleversolutions

import android.view.View
import android.view.ViewGroup
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class ShowTest {

    private fun show(type: AdType, network: AdNetwork?) =
        RecordingCallback().also { CAS.manager!!.show(type, it, network) }.events

    @Test
    fun interstitialOfTheNamedNetworkShowsClosesAndLoadsAgain() {
        loadedManager()
        // Run twice so that the second round shows the ads that were reloaded after the first
        // round's close.
        repeat(2) {
            for (network in AdNetwork.values()) {
                ShadowLog.clear()
                assertEquals(listOf("shown", "closed"), show(AdType.Interstitial, network))
                // The reload is posted on close, so the looper is drained before checking that
                // only this network's interstitial loaded again.
                idleMain()
                assertEquals(listOf("$network Interstitial loaded"), casLogs().filter { it.endsWith("loaded") })
            }
        }
        assertEquals(listOf("shown", "closed"), show(AdType.Interstitial, null))
    }

    @Test
    fun rewardedOfEachNetworkShowsCompletesAndCloses() {
        loadedManager()
        for (network in AdNetwork.values())
            assertEquals("$network", listOf("shown", "completed", "closed"), show(AdType.Rewarded, network))
    }

    @Test
    fun bannerIsPutOnTheActivityAndTheOneBeforeTakenOff() {
        val activity = newActivity()
        loadedManager(activity)
        val content = activity.findViewById<ViewGroup>(android.R.id.content)!!
        val views = mapOf(
            AdNetwork.Facebook to com.facebook.ads.AdView::class.java,
            AdNetwork.AdManager to PublisherAdView::class.java,
            AdNetwork.Yandex to com.yandex.mobile.ads.AdView::class.java
        )
        var previous: View? = null
        for ((network, viewClass) in views) {
            assertEquals(listOf("shown"), show(AdType.Banner, network))
            // The banner added last is the newest child of the content view.
            val banner = content.getChildAt(content.childCount - 1)
            assertEquals(viewClass, banner.javaClass)
            // The previous network's banner must have been taken off its parent.
            assertNull(previous?.parent)
            previous = banner
        }
    }

    @Test
    fun showFailsWhenNothingIsReady() {
        resetCAS()
        val beforeInitialize = RecordingCallback()
        // With no manager, the test expects show to report nothing, not even a failure.
        CAS.show(AdType.Interstitial, beforeInitialize, null)
        assertEquals(emptyList<String>(), beforeInitialize.events)

        // Only the banner bit is set, so no interstitial or rewarded agent is ever created.
        CAS.initialize(newActivity(), enabledAdTypes = AdType.Banner.flag, demoAdMode = true)
        // Asked before the looper has run, so the banner has not loaded yet.
        assertEquals(listOf("failed: No Banner ad ready"), show(AdType.Banner, null))
        idleMain()
        assertEquals(listOf("failed: No Interstitial ad ready"), show(AdType.Interstitial, null))
        assertEquals(listOf("failed: No Rewarded ad ready"), show(AdType.Rewarded, AdNetwork.Yandex))
    }
}
