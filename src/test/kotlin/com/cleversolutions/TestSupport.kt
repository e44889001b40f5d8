package com.cleversolutions

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Debug
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** CAS keeps its manager for the whole process; a test starts with none. */
fun resetCAS() {
    CAS::class.java.getDeclaredField("manager").apply { isAccessible = true }.set(null, null)
}

/** A new manager in demo mode, with its networks started and their ads loaded. */
fun loadedManager(activity: Activity = newActivity(), types: Int = 15): MediationManager {
    resetCAS()
    return CAS.initialize(activity, enabledAdTypes = types, demoAdMode = true).also { idleMain() }
}

fun casLogs(): List<String> = ShadowLog.getLogsForTag(Debug.TAG).map { it.msg }

/** The reasons of the load failures logged so far. */
fun loadFailures() = casLogs().map { it.substringAfter("failed to load: ", "") }.filter { it.isNotEmpty() }

/** Records what the app hears of a show, in order. */
class RecordingCallback : AdCallback {
    val events = mutableListOf<String>()
    override fun onShown() { events += "shown" }
    override fun onShowFailed(message: String) { events += "failed: $message" }
    override fun onClicked() { events += "clicked" }
    override fun onComplete() { events += "completed" }
    override fun onClosed() { events += "closed" }
}
