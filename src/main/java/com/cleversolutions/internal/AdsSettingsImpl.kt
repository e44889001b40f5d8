/*
 * Holds the three shared ad options, each starting as false. When one of them really changes
 * value, every registered listener's matching method is called. Assigning the same value again
 * tells no listener.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdsSettings
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.properties.Delegates

/**
 * Tells the listeners in [optionChangedEvent] when a value changes.
 */
internal class AdsSettingsImpl : AdsSettings {
    /**
     * A copy-on-write list, so a listener can be added or removed while the listeners are being
     * told without breaking the loop.
     */
    override val optionChangedEvent: MutableCollection<AdsSettings.OptionsListener> = CopyOnWriteArrayList()

    override var debugMode: Boolean by option { listener, value -> listener.onNativeDebugChanged(value) }
    override var consent: Boolean by option { listener, value -> listener.onConsentChanged(value) }
    override var mutedAdSounds: Boolean by option { listener, value -> listener.onMuteAdSoundsChanged(value) }

    private fun option(tell: (AdsSettings.OptionsListener, Boolean) -> Unit) =
        Delegates.observable(false) { _, old, new ->
            if (old != new) optionChangedEvent.forEach { tell(it, new) }
        }
}
