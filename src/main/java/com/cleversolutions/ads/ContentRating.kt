package com.cleversolutions.ads

/**
 * The content rating of the application for advertisers: general, parental guidance, teen and
 * mature audiences.
 */
enum class ContentRating {
    G,
    PG,
    T,
    MA
}
