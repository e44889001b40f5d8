package com.cleversolutions.ads

interface MediationManager {
    val managerID: String

    /**
     * Shows the first ready ad of [type], of [network] when one is named. When none is ready the
     * callback hears onShowFailed.
     */
    fun show(type: AdType, callback: AdCallback?, network: AdNetwork?)
}
