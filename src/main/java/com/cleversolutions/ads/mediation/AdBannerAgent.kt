package com.cleversolutions.ads.mediation

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cleversolutions.ads.AdSize
import com.cleversolutions.basement.CASWeakActivity

/**
 * A banner, shown at the bottom of the current activity. [matchParentWidth] stretches its view
 * across the screen, for networks whose banner view fills the width.
 */
abstract class AdBannerAgent(private val matchParentWidth: Boolean) : AdAgent() {
    var size: AdSize = AdSize.Banner
    var loadedSize: AdSize? = null

    override fun showAd() {
        val view = getView() as View
        detach(view)
        val width = if (matchParentWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        CASWeakActivity.instance!!.get()!!.addContentView(view, FrameLayout.LayoutParams(
            width, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        ))
        onAdShown()
    }

    open fun hideAd() {
        (getView() as? View)?.let { detach(it) }
    }

    private fun detach(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
