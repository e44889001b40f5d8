/*
 * Checks that initialize in demo mode verifies and starts every network and loads every ad type of
 * each. It also checks that the same manager comes back for an empty or null ID, while a new ID
 * makes a new manager that becomes the current one.
 */
package com.cleversolutions

import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CASInitializeTest {

    @Test
    fun initializeStartsEveryNetworkAndLoadsEachType() {
        val activity = newActivity()
        resetCAS()
        val manager = CAS.initialize(activity, demoAdMode = true)
        assertEquals(activity.packageName, manager.managerID)
        // Runs what the networks posted to the main looper before the logs are read.
        idleMain()
        val logs = casLogs()
        for (network in AdNetwork.values()) {
            assertTrue(logs.toString(), logs.any { it.startsWith("$network verified") })
            assertTrue(logs.toString(), logs.any { it.startsWith("$network initialized") })
            for (type in AdType.values()) assertTrue(logs.toString(), "$network $type loaded" in logs)
        }

        // Empty and null IDs give back the manager that was made for the package-name ID.
        assertSame(manager, CAS.initialize(activity, ""))
        assertSame(manager, CAS.initialize(activity, null))
        val other = CAS.initialize(activity, "other")
        assertNotSame(manager, other)
        assertEquals("other", other.managerID)
        assertSame(other, CAS.manager)
    }
}
