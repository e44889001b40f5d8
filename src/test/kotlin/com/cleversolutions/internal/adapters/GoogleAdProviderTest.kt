/*
 * Robolectric tests that build GoogleAdProvider's banner, interstitial and rewarded agents,
 * request ads, and then read the PublisherAdView's sizes, pause and destroy flags, parent or
 * listener to see what the agent did. The PublisherAdView and PublisherInterstitialAd in use post
 * their load results to the main looper. Checks that need a finished load therefore come after
 * idleMain().
 */
package com.cleversolutions.internal.adapters

import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationInfo
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.loadFailures
import com.cleversolutions.idleMain
import com.cleversolutions.newActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleAdProviderTest {
    private val provider = GoogleAdProvider()
    private val info = MediationInfo(emptyMap(), true)

    /**
     * Runs before each test, so every agent is built while CASWeakActivity holds a newly created
     * activity.
     */
    @Before
    fun setUp() = CASWeakActivity.set(newActivity())

    @Test
    fun bannerViewIsRebuiltOnlyWhenTheSizeChanges() {
        val banner = provider.initBanner(info)
        banner.requestAd()
        val first = banner.getView() as PublisherAdView
        // A second request with an unchanged size is expected to keep the same view object.
        banner.requestAd()
        assertSame(first, banner.getView())
        banner.size = AdSize.MediumRectangle
        banner.requestAd()
        val second = banner.getView() as PublisherAdView
        assertNotSame(first, second)
        assertEquals(250, second.adSizes.single().height)
        idleMain()
        assertTrue(first.isDestroyed)
    }

    @Test
    fun bannerShowResumesAndHidePauses() {
        val banner = provider.initBanner(info)
        banner.requestAd()
        // The view is shown only after the posted load has run.
        idleMain()
        val view = banner.getView() as PublisherAdView
        banner.showAd()
        assertFalse(view.isPaused)
        assertNotNull(view.parent)
        banner.hideAd()
        assertTrue(view.isPaused)
        assertNull(view.parent)
    }

    @Test
    fun interstitialWithoutViewIsNotCached() {
        val interstitial = provider.initInterstitial(info)
        // onAdLoaded arrives before any requestAd, so no interstitial exists yet and the agent
        // must not count as cached. Only requestAd followed by the posted load makes it cached.
        interstitial.onAdLoaded()
        assertFalse(interstitial.isAdCached())
        interstitial.requestAd()
        idleMain()
        assertTrue(interstitial.isAdCached())
    }

    @Test
    fun rewardedAgentReportsAdManager() {
        assertEquals(AdNetwork.AdManager, provider.initRewarded(info).getNetwork())
    }

    @Test
    fun noFillCodeReportsNoFillAndOtherCodesTheirCode() {
        val banner = provider.initBanner(info)
        banner.requestAd()
        val listener = (banner.getView() as PublisherAdView).adListener!!
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)
        // The no-fill constant is expected to be worded "No Fill", and code 0 to appear as its
        // number in text, in call order.
        listener.onAdFailedToLoad(0)
        assertEquals(listOf("No Fill", "0"), loadFailures())
    }
}
