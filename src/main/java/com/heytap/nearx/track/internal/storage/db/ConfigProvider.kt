/*
 * A ContentProvider lets other processes reach the tracking configuration database through
 * update() calls. The first two URI path segments give a module id and an operation name, and the
 * ContentValues carry the payload plus a callbackID. Each save or query goes through
 * TrackConfigDbMainIo. The callback handed to it sends a change notification on a URI that encodes
 * the module id, operation, callbackID, result type and a Base64 URL-safe result. The insert,
 * query, delete and getType entry points return nothing.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import track.core.TrackConfig
import common.trackLog
import manager.TrackDbManager
import app.track.TrackSdk
import app.track.provider.AppInfo
import storage.TrackConfigDbMainIo
import app.track.provider.TrackProviderNames
import app.device.Base64UrlCodec
import app.device.ContentValuesMapper
import app.device.ProcessUtil

class ConfigProvider : ContentProvider() {
    /**
     * Lazy, so the database manager is first reached inside a handler, after update() has already
     * called initTrackContext.
     */
    private val mainIo: TrackConfigDbMainIo by lazy { TrackDbManager.getInstance().getConfigDbMainIo() }

    /**
     * Sets TrackSdk.application only while the SDK is uninitialised and a context exists;
     * otherwise nothing happens.
     */
    private fun initTrackContext() {
        if (!TrackSdk.initialized && context != null) {
            TrackSdk.application = context as Application
        }
    }

    /**
     * Saves pass a null result type, so the reply URI carries "unknown" both as the type and as
     * the encoded payload.
     */
    private fun saveModuleConfig(moduleId: String, values: ContentValues) {
        val moduleConfig = ContentValuesMapper.valuesToModuleConfig(values)
        mainIo.saveConfig(moduleConfig) {
            sendResultNotification(moduleId, values, null, null, "insertOrUpdateModuleConfig")
        }
    }

    private fun saveModuleIdData(moduleId: String, values: ContentValues) {
        val moduleIdData = ContentValuesMapper.valuesToModuleIdData(values)
        mainIo.saveIdData(moduleIdData) {
            sendResultNotification(moduleId, values, null, null, "insertOrUpdateModuleIdData")
        }
    }

    fun sendResultNotification(
        moduleId: String,
        values: ContentValues,
        resultType: String?,
        resultData: Any?,
        source: String
    ) {
        // For example, "Set" with the set {1, 2} yields "[1, 2]". "ModuleConfig" with null data
        // yields "unknown", and any other type, including null, also yields "unknown".
        val resultJson = when (resultType) {
            "Set" -> resultData.toString()
            "ModuleConfig" -> resultData?.run { ContentValuesMapper.toJsonString(resultData) } ?: "unknown"
            else -> "unknown"
        }
        // The encoded result travels back to the calling process as the last path segment.
        TrackConfig.application.contentResolver?.notifyChange(
            Uri.parse(
                "${TrackProviderNames.configProviderUri}/$moduleId/$source/"
                        + "${values.getAsString("callbackID")}/"
                        + "${resultType ?: "unknown"}/"
                        + Base64UrlCodec.encodeUrlSafe(resultJson)
            ), null
        )
    }

    private fun handleQueryModuleConfig(moduleId: String, values: ContentValues) {
        // The module id segment is parsed with toLong(), so a non-numeric segment throws
        // NumberFormatException.
        mainIo.queryConfig(moduleId.toLong()) { resultData ->
            sendResultNotification(moduleId, values, "ModuleConfig", resultData, "queryModuleConfig")
        }
    }

    private fun handleQueryModuleIds(moduleId: String, values: ContentValues) {
        mainIo.queryIds { resultData ->
            sendResultNotification(moduleId, values, "Set", resultData, "queryModuleIds")
        }
    }

    /**
     * Only records the current process name; returning true reports that the provider loaded.
     */
    override fun onCreate(): Boolean {
        AppInfo.setProcessName(
            ProcessUtil.currentProcessName(context)
        )
        return true
    }

    /**
     * The delete, getType, insert and query entry points do no work, which leaves update() as the
     * only entry point that acts.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        "ConfigProvider  update   Uri is $uri and value is $values ".trackLog("ProcessData")
        val pathSegments = uri.pathSegments
        val moduleId = pathSegments[0]
        val method = pathSegments[1]
        // Null values end the call here, after the path has been read but before any handler runs.
        values ?: return 0
        // An unrecognised method name matches no branch and does nothing.
        when (method) {
            "insertOrUpdateModuleIdData" -> {
                initTrackContext()
                saveModuleIdData(moduleId, values)
            }
            "insertOrUpdateModuleConfig" -> {
                initTrackContext()
                saveModuleConfig(moduleId, values)
            }
            "queryModuleConfig" -> {
                initTrackContext()
                handleQueryModuleConfig(moduleId, values)
            }
            "queryModuleIds" -> {
                initTrackContext()
                handleQueryModuleIds(moduleId, values)
            }
            "bindTrackContext"->{
                // Binding happens at most once; later calls return without touching the existing
                // SDK state.
                if(TrackSdk.initialized){
                    return 0
                }
                if(context?.applicationContext!=null){
                    TrackSdk.init(
                        context!!.applicationContext as Application, ContentValuesMapper.toTrackConfig(values)
                    )
                }
            }
        }
        // The return value is always 0 whatever happened, so callers learn results only through
        // the change notification.
        return 0
    }

}
