package com.cleversolutions.ads.android

import android.Manifest
import android.app.Activity
import androidx.annotation.RequiresPermission
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdNetwork
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.ContentRating
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.basement.CASWeakActivity
import com.cleversolutions.basement.CallHandler
import com.cleversolutions.basement.Debug
import com.cleversolutions.internal.AdsSettingsImpl
import com.cleversolutions.internal.IntegrationHelper
import com.cleversolutions.internal.MediationManagerImpl

/**
 * You can use `CAS` static class to access to
 * [CAS Manager][MediationManager] and [SDK Settings][AdsSettings].
 */
object CAS {

    /**
     * The [MediationManager] set after invoke [initialize()][initialize]
     */
    @JvmStatic
    var manager: MediationManager? = null
        /**
         * Only initialize assigns this, so it stays null until that has run.
         */
        private set

    /**
     * Access to the settings and information about SDK.
     */
    @JvmStatic
    val settings: AdsSettings = AdsSettingsImpl()

    /**
     * Initializes the CAS mediation MediationManager and starts loading ads for you.
     *
     * @param activity The running [Activity] for showing ad content and other UI.
     * @param managerID **[AdManagerID][MediationManager.getManagerID]** of the ad management system (AdUnit).
     * If not specified, the current application package name will be used as ID.
     * @param enabledAdTypes The initial [ad types][com.cleversolutions.ads.AdType] bit mask for enabled
     * if it supported by added networks.
     * @param demoAdMode Passed to the created MediationManager.
     * @return The created MediationManager or the current instance if the provided ID is the same.
     */
    @JvmStatic
    @JvmOverloads
    @RequiresPermission(
        allOf = [
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE
        ]
    )
    fun initialize(
        activity: Activity,
        managerID: String? = null,
        enabledAdTypes: Int = 15,
        demoAdMode: Boolean = false
    ): MediationManager {
        // The activity is stored before the ID check, so it is refreshed even when the existing
        // manager is returned.
        CASWeakActivity.set(activity)
        // A null or empty managerID falls back to the package name, so "" and null behave the
        // same.
        val appID = if (managerID.isNullOrEmpty())
            activity.applicationContext.packageName
                ?: throw Exception("The managerID and activity.packageName cannot be simultaneously empty")
        else managerID

        manager?.let {
            // With a matching ID the current manager is returned unchanged, and enabledAdTypes and
            // demoAdMode from this call are ignored.
            return if (appID == it.managerID) {
                Debug.log("Initialize no need MediationManager with AppID $appID already")
                it
            } else {
                Debug.log("Initialize new MediationManager with new AppID $appID. Previous AppID ${it.managerID}")
                // A different ID creates a new manager that replaces the stored one. The cast
                // holds because settings is always an AdsSettingsImpl.
                MediationManagerImpl(activity, appID, enabledAdTypes, settings as AdsSettingsImpl, demoAdMode).also {
                    manager = it
                }
            }
        }

        // This is the first call, when no manager has been stored yet.
        return MediationManagerImpl(activity, appID, enabledAdTypes, settings as AdsSettingsImpl, demoAdMode).also {
            manager = it
        }
    }


    /**
     * Runs integration validation for the SDK.
     *
     * @param applicationRating Information regarding the content of application for advertisers
     */
    @JvmStatic
    fun validateIntegration(activity: Activity, applicationRating: ContentRating) {
        CallHandler.post(0, IntegrationHelper(activity, applicationRating))
    }

    /**
     * Use [initialize] without AdsSettings instead.
     * AdsSettings access by [settings] only.
     * The settings argument is ignored, and demo mode is always off.
     */
    @Deprecated(
        """Use CAS.initialize() without AdsSettings instead. AdsSettings access by CAS.settings only.""",
        ReplaceWith("initialize(activity, appID, adTypeFlags, false)", "com.cleversolutions.ads.android.CAS.initialize")
    )
    @JvmStatic
    @RequiresPermission(
        allOf = [
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_WIFI_STATE
        ]
    )
    fun initialize(activity: Activity, appID: String?, settings: AdsSettings?, adTypeFlags: Int): MediationManager {
        return initialize(activity, appID, adTypeFlags, false)
    }

    /**
     * Use [MediationManager.show] instead
     */
    @Deprecated(
        "Use MediationManager.show instead",
        ReplaceWith("CAS.manager?.show(type, callback, network)", "com.cleversolutions.ads.android.CAS")
    )
    @JvmStatic
    fun show(type: AdType, callback: AdCallback?, network: AdNetwork?) {
        // This does nothing if initialize has not been called yet.
        manager?.show(type, callback, network)
    }

    /**
     * Version of the SDK.
     */
    @JvmStatic
    val SDKVersion: String
        get() = "1.2.4"
}
