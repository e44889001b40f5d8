package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

object CallHandler {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun post(delay: Long, runnable: Runnable) {
        main.postDelayed(runnable, delay)
    }

    /**
     * Runs [callable] on the main thread and waits up to [timeout] seconds for its result. On the
     * main thread it runs at once.
     */
    @JvmStatic
    fun <T> awaitMain(timeout: Long, callable: Callable<T>): T {
        if (Looper.myLooper() == Looper.getMainLooper()) return callable.call()
        val task = FutureTask(callable)
        main.post(task)
        return task.get(timeout, TimeUnit.SECONDS)
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    val isNetworkConnected: Boolean
        get() {
            val context = CASWeakActivity.instance?.context ?: return false
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return manager?.activeNetworkInfo?.isConnected == true
        }
}
