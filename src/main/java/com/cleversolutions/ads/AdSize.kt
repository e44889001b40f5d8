package com.cleversolutions.ads

/**
 * A banner size in dp. Sizes compare by identity, so SmartBanner is told apart by reference.
 */
class AdSize(val w: Int, val h: Int) {
    override fun toString() = "${w}x$h"

    companion object {
        /** The standard banner, the default size of a banner agent. */
        @JvmField
        val Banner = AdSize(320, 50)

        @JvmField
        val MediumRectangle = AdSize(300, 250)

        /** Full width, with a height that the network picks from the screen. */
        @JvmField
        val SmartBanner = AdSize(0, 0)
    }
}
