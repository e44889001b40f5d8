/*
 * Checks that the shared settings reach the networks' SDK flags, both when the networks start and
 * on each later change. Also checks that integration validation logs the SDK version, the content
 * rating and each adapter's SDK version. Of the permissions, only those not granted must be
 * logged.
 */
package com.cleversolutions

import android.Manifest
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.android.CAS
import com.facebook.ads.AdSettings
import com.yandex.mobile.ads.MobileAds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsAndIntegrationTest {

    @Test
    fun settingsReachTheNetworksAtStartAndOnChange() {
        // Set before the manager exists, so the asserts after loadedManager show that the values
        // were applied when the networks started.
        CAS.settings.consent = true
        CAS.settings.debugMode = true
        // The SDK flags are cleared first, so a true afterwards can only come from the manager.
        AdSettings.debugBuildOn = false
        MobileAds.consent = null
        MobileAds.logging = false

        loadedManager()
        assertTrue(AdSettings.debugBuildOn)
        assertEquals(true, MobileAds.consent)
        assertTrue(MobileAds.logging)

        CAS.settings.debugMode = false
        // Turning debug off leaves this flag on, while the other network's logging follows every
        // change.
        assertTrue("Facebook leaves debug on", AdSettings.debugBuildOn)
        assertFalse(MobileAds.logging)
        CAS.settings.consent = false
        assertEquals(false, MobileAds.consent)
        CAS.settings.debugMode = true
        assertTrue(MobileAds.logging)
    }

    @Test
    fun validateIntegrationLogsVersionsRatingAndMissingPermissions() {
        // Only INTERNET is granted, so the other two required permissions must be logged as
        // missing, in the order they are checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET)
        CAS.validateIntegration(newActivity(), ContentRating.PG)
        idleMain()
        val logs = casLogs()
        assertTrue(logs.toString(), "CAS SDK ${CAS.SDKVersion}, content rating PG" in logs)
        assertTrue(logs.toString(), "Facebook adapter FacebookProvider: SDK 5.9.0" in logs)
        // An empty version from the check is logged with this wording rather than as a missing
        // SDK.
        assertTrue(logs.toString(), "AdManager adapter GoogleAdProvider: SDK of unknown version" in logs)
        assertTrue(logs.toString(), "Yandex adapter YandexProvider: SDK ${MobileAds.getLibraryVersion()}" in logs)
        assertEquals(
            listOf("Missing permission ${Manifest.permission.ACCESS_NETWORK_STATE}",
                "Missing permission ${Manifest.permission.ACCESS_WIFI_STATE}"),
            logs.filter { it.startsWith("Missing") }
        )
    }
}
