/*
 * Singleton that initialises the tracking library lazily and hands out TrackHelpImp wrappers,
 * falling back to logging whenever the library classes are missing (NoClassDefFoundError). init
 * only stores a context. The real TrackUtils.init runs inside checkInit on each create call, and a
 * successful run clears the stored context.
 */
package com.oppo.library.track

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.util.Log

import com.sybetro.library.SlpSdk

@SuppressLint("StaticFieldLeak")
object SlpTrack {
    private const val TAG = "SlpTrack"
    private var context: Context? = null

    /**
     * Built once, on first access; if the tracking classes are absent it stays null, and every
     * create then wraps null.
     */
    private val trackBuild by lazy {
        try {
            TrackUtils.build("TRACK_APP_ID")
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, "not impl Track")
            null
        }
    }

    @Synchronized
    private fun checkInit(): Boolean {
        val applicationContext = context?.applicationContext
        // Initialisation proceeds only when the application context is an Application; otherwise
        // the context stays set and is checked again on the next create.
        if (context != null && applicationContext != null && applicationContext is Application) {
            try {
                TrackUtils.init(applicationContext)
                TrackUtils.addExceptionPackage("com.oppo.library.")
                TrackUtils.addExceptionPackage("com.oppo.slp.")
                TrackUtils.addExceptionPackage("com.oppo.yyyy.")
                TrackUtils.addExceptionPackage("com.sybetro.")
                // Clearing the context marks initialisation as done, so later calls skip
                // TrackUtils.init; if it fails, the context stays set and the next call retries.
                context = null
            } catch (e: NoClassDefFoundError) {
                Log.e(TAG, "not impl Track")
            }
        }
        return context == null
    }

    @JvmStatic
    fun addGlobalData(key: String, value: String) {
        try {
            TrackUtils.addGlobalData(key, value)
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, "not impl Track")
        }
    }

    @JvmStatic
    fun removeGlobalData(key: String) {
        try {
            TrackUtils.removeGlobalData(key)
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, "not impl Track")
        }
    }

    fun findGlobalData(key: String): Boolean {
        try {
            return TrackUtils.findGlobalData(key)
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, "not impl Track")
        }
        return false
    }

    @JvmStatic
    fun init(ctx: Context) {
        this.context = ctx
    }

    @JvmStatic
    fun create(type: String): TrackHelpImp {
        checkInit()
        try {
            // The tracker name is the app key and the type joined by an underscore, e.g. key "abc"
            // and type "login" give "abc_login".
            return TrackHelpImp(trackBuild?.create("${SlpSdk.getAppKey()}_$type"))
        } catch (e: NoClassDefFoundError) {
            Log.e(TAG, "not impl Track")
        }
        return TrackHelpImp(null)
    }
}
