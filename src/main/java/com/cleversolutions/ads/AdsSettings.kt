package com.cleversolutions.ads

/**
 * Settings that reach every network adapter. A change is passed to the listeners in
 * [optionChangedEvent].
 */
interface AdsSettings {
    var debugMode: Boolean
    /** The user's consent to personalised ads. */
    var consent: Boolean
    var mutedAdSounds: Boolean
    val optionChangedEvent: MutableCollection<OptionsListener>

    interface OptionsListener {
        fun onConsentChanged(consent: Boolean)
        fun onMuteAdSoundsChanged(muted: Boolean)
        fun onNativeDebugChanged(debug: Boolean)
    }
}
