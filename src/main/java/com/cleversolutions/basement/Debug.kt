/*
 * Writes the library's debug and error logs under the one tag that the tests filter on.
 */
package com.cleversolutions.basement

import android.util.Log

object Debug {
    const val TAG = "CAS"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }
}

fun Throwable.logException(info: String) {
    Log.e(Debug.TAG, info, this)
}
