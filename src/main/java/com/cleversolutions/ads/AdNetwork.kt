/*
 * The ad networks that the manager verifies, starts and shows ads from.
 */
package com.cleversolutions.ads

enum class AdNetwork {
    Facebook,
    AdManager,
    Yandex
}
