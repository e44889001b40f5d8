/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter class, which is not served here: it only
 * keys the extras of an ad request.
 */
package com.google.ads.mediation.admob

class AdMobAdapter
