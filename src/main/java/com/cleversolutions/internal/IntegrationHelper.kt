/*
 * Runs as a task that logs three things in turn. First come the SDK version and the content
 * rating. Next comes each network's adapter, with either its SDK version or the error its check
 * threw. Last comes each required permission that the activity has not been granted.
 */
package com.cleversolutions.internal

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.Debug

/**
 * Logs what the app's integration of the SDK has and lacks.
 */
internal class IntegrationHelper(
    private val activity: Activity,
    private val rating: ContentRating
) : Runnable {
    override fun run() {
        Debug.log("CAS SDK ${CAS.SDKVersion}, content rating $rating")
        for (network in AdNetwork.values()) {
            // A fresh adapter is made only for the check; it is never started here.
            val provider = MediationManagerImpl.createProvider(network)
            // An empty version is still logged as present. A throw from the check is taken to mean
            // the SDK is missing.
            val version = try {
                "SDK " + provider.getVersionAndVerify().ifEmpty { "of unknown version" }
            } catch (e: Throwable) {
                "SDK missing: $e"
            }
            Debug.log("$network adapter ${provider.javaClass.simpleName}: $version")
        }
        // The permissions that CAS.initialize requires.
        for (permission in arrayOf(
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE
        )) {
            // The check covers the calling or own process, and a granted permission logs nothing.
            if (activity.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                Debug.log("Missing permission $permission")
        }
    }
}
