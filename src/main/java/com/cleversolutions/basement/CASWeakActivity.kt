package com.cleversolutions.basement

import android.app.Activity
import android.content.Context
import java.lang.ref.WeakReference

/**
 * A weak reference to the current activity, so that the library never keeps a closed one alive.
 */
class CASWeakActivity(activity: Activity) : WeakReference<Activity>(activity) {
    private val application: Context = activity.applicationContext

    /** The activity while it is alive, else the application. */
    val context: Context
        get() = get() ?: application

    companion object {
        @JvmStatic
        var instance: CASWeakActivity? = null
            private set

        @JvmStatic
        fun set(activity: Activity) {
            instance = CASWeakActivity(activity)
        }
    }
}
