package com.cleversolutions.ads

/**
 * The settings of one network, read by its adapter.
 */
class MediationInfo(private val values: Map<String, String>, val isDemo: Boolean) {
    var loadingMode = values["loadingMode"]?.toIntOrNull() ?: 0
        private set

    fun getString(key: String, default: String): String = values[key] ?: default

    /** Keeps [mode] as the loading mode unless the settings name one. */
    fun setLoadingModeDefault(mode: Int) {
        if (!values.containsKey("loadingMode")) loadingMode = mode
    }
}
