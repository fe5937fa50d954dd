/*
 * Asks a server for newer versions of a list of config codes, then downloads, copies, deletes or
 * reports each returned item, and sends every outcome to the ConfigListener. checkUpdateAsync
 * filters the keys and queues checkUpdate through LogUtil.execute. checkUpdate marks codes in
 * pendingCodes so overlapping checks skip them, calls UpdateChecker, validates the reply and
 * passes its items to handleConfigItems. handleConfigItems calls downloadConfig for each newer
 * remote version. downloadConfig records failure causes in retryTypes, which checkUpdate turns
 * into a retry state persisted through ConfigSettings.
 */
package app.config

import android.content.Context
import app.locale.ConfigPaths
import api.AreaHost
import app.locale.ConfigListener
import app.config.task.DatabaseCopyTask
import app.config.task.FileDirCopyTask
import app.config.task.ZipFileCopyTask
import cloudconfig.update.CheckUpdateConfigItem
import cloudconfig.update.CheckUpdateConfigResponse
import cloudconfig.update.ConfigItem
import download.ConfigDownloader
import datasource.ConfigSettings
import network.NetworkInfo
import util.LogUtil
import retry.RetryPolicy
import network.HttpClient
import logging.Logger
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The collections below are touched from work queued by LogUtil.execute, and their compound
 * check-then-modify steps are wrapped in synchronized blocks.
 */
internal class ConfigUpdater(
    val dirConfig: ConfigSettings,
    val logger: Logger,
    val stateListener: ConfigListener,
    val httpClient: HttpClient,
    val areaHost: AreaHost,
    val retryPolicy: RetryPolicy,
    val checkUpdateRequest: UpdateChecker,
    val signatureKey: String,
    val delegate: UpdateDelegate
) {
    /**
     * Codes whose update request is in flight; being a set, a code is marked at most once however
     * many checks include it.
     */
    private val pendingCodes: MutableSet<String?> = CopyOnWriteArraySet()
    /**
     * Codes whose download has started; filled in handleConfigItems and emptied only by
     * removePendingCode, both under lock.
     */
    private val configCodes: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Failure causes collected during one handleConfigItems pass: 0 when the network read UNKNOWN
     * after a failed download, 1 when a Wi-Fi-only item could not be fetched over Wi-Fi.
     */
    private val retryTypes: MutableList<Int> = CopyOnWriteArrayList()
    /**
     * Zero-length array used only as the monitor for configCodes.
     */
    private val lock = ByteArray(0)

    
    /**
     * Returns false without queuing anything when no area is set, after telling the listener the
     * current network; otherwise returns true as soon as the work is queued, before any result
     * exists.
     */
    fun checkUpdateAsync(context: Context, keyList: List<String?>): Boolean {
        if (areaHost.getArea().isNullOrEmpty()) {
            stateListener.onNetworkTypeChanged(NetworkInfo.currentNetwork(context))
            return false
        }
        LogUtil.execute(Runnable {
            // Null and empty keys are dropped, so keyList ["a", null, ""] yields one request item
            // for "a" paired with its local version at execution time.
            val requestKeyList: MutableList<String> = ArrayList()
            for (str in keyList) {
                if (!str.isNullOrEmpty()) {
                    requestKeyList.add(str)
                }
            }
            val requestItemList: MutableList<CheckUpdateConfigItem> =
                ArrayList(requestKeyList.size)
            for (ckey in requestKeyList) {
                requestItemList.add(CheckUpdateConfigItem(ckey, getLocalVersion(ckey)))
            }
            checkUpdate(context, requestItemList)
        })
        return true
    }

    
    private fun checkUpdate(context: Context, requestList: MutableList<CheckUpdateConfigItem>) {
        var requestList = requestList
        var codeList: MutableList<CheckUpdateConfigItem>
        try {
            codeList = ArrayList()
            // Filtering and marking happen in one block on pendingCodes, so two concurrent checks
            // cannot both pass the contains test for the same code. Example: pending {"a"} and
            // request [a, b] sends only b; if every code is pending the method returns without a
            // request.
            synchronized(pendingCodes) {
                for (item in requestList) {
                    if (!pendingCodes.contains(item.config_code)) {
                        codeList.add(item)
                    }
                }
                if (codeList.isEmpty()) {
                    return@checkUpdate
                }
                requestList = codeList
                val codes: MutableList<String?> = ArrayList(
                    codeList.size
                )
                for (item in requestList) {
                    val configCode = item.config_code
                    // The listener hears of each code before the network call is made.
                    stateListener.onVersionInquire(configCode.toString())
                    codes.add(configCode)
                }
                pendingCodes.addAll(codes)
            }
            logMessage("will checking $requestList", "Request")
            val response = try {
                checkUpdateRequest.checkUpdate(
                    areaHost.getArea(),
                    requestList,
                    dirConfig.getRequestVersion()
                )
            } finally {
                // Codes are unmarked before the response is validated, and also when the request
                // throws, so a mismatched or failed response does not block later checks for them.
                synchronized(pendingCodes) {
                    val codes: MutableList<String?> = ArrayList(
                        requestList.size
                    )
                    for (item in requestList) {
                        codes.add(item.config_code)
                    }
                    pendingCodes.removeAll(codes)
                }
            }
            // On a mismatch checkResponseMatch has already reported one failure, so nothing
            // further is reported here.
            if (!checkResponseMatch(requestList, response)) {
                return@checkUpdate
            }
            // A null or non-200 error_code marks every requested code as a failed check.
            if (response.error_code == null || response.error_code != 200) {
                logMessage(
                    "request failed, errorCode is " + response.error_code +
                            ". please check network , request params or server response", "Request"
                )
                reportCheckError(requestList)
            } else {
                // An empty item list is also reported as a check error for each code; a positive
                // product_max_version is still stored, but save() is not called on this path.
                if (response.item_list == null || response.item_list!!.isEmpty()) {
                    logMessage("config update list is empty, need not to pull new configs", "Request")
                    reportCheckError(requestList)
                    val productMaxVersion = response.product_max_version
                    if (productMaxVersion != null && productMaxVersion > 0) {
                        dirConfig.setProductMaxVersion(productMaxVersion)
                        return@checkUpdate
                    }
                    return@checkUpdate
                }
                val maxVersion = response.product_max_version
                // Items are processed only when product_max_version is positive.
                if (maxVersion != null && maxVersion > 0) {
                    val allDownloaded = handleConfigItems(context, response.item_list!!)
                    // The max version is stored and retry state reset to -1 only when every
                    // attempted download succeeded.
                    if (allDownloaded) {
                        dirConfig.setProductMaxVersion(response.product_max_version!!)
                        dirConfig.setRetryState(-1)
                        retryPolicy.clear()
                    } else {
                        // Retry state 1 wins over 0: one Wi-Fi-only item attempted on mobile data
                        // puts 1 in retryTypes, giving state 1.
                        if (retryTypes.contains(1)) {
                            dirConfig.setRetryState(1)
                        } else {
                            dirConfig.setRetryState(0)
                        }
                        // The check time is saved unless state 1 already has a pending retry.
                        if (!(dirConfig.getRetryState() == 1 && dirConfig.hasPendingRetry())) {
                            retryPolicy.saveCheckTime(System.currentTimeMillis().toString())
                        }
                    }
                    // Persists the retry state and max version set on either branch.
                    dirConfig.save()
                    return@checkUpdate
                }
                logMessage("unavailable checkUpdate Request, maxVersion is 0", "Request")
                val errors =
                    ArrayList<ConfigItem?>()
                for (item in response.item_list!!) {
                    // With no usable max version, only items whose version is zero or below are
                    // reported as invalid; a null version throws and ends in the catch below.
                    if (item.version!! <= 0) {
                        errors.add(item)
                    }
                }
                for (item in errors) {
                    reportInvalidCode(item!!.config_code!!, item.type)
                }
            }
        } catch (e: Exception) {
            // Any exception, including the non-null assertions on response fields, ends the check
            // here and is passed to the delegate.
            logMessage("checkUpdateRequest failed, reason is $e", "Request")
            delegate.logError(e.message ?: "", e)
        }
    }

    
    /**
     * Returns true unless an attempted download failed; items that are skipped, deleted or
     * reported leave the result unchanged. Example: local 3, remote 5 downloads; local 5, remote 5
     * reports already-exists; local 6, remote 5 reports disabled for type 3 and already-exists for
     * other types.
     */
    private fun handleConfigItems(
        context: Context,
        configList: List<ConfigItem>
    ): Boolean {
        var success = true
        // the retry types of this check only
        retryTypes.clear()
        for (configItem in configList) {
            val version = configItem.version
            val remoteVersion = version ?: 0
            val configCode = configItem.config_code!!
            val localVersion = getLocalVersion(configCode)
            if (remoteVersion > 0) {
                if (localVersion == remoteVersion) {
                    reportAlreadyExists(configItem)
                    continue
                }
                if (localVersion > remoteVersion) {
                    if (configItem.type == null || configItem.type != 3) {
                        reportAlreadyExists(configItem)
                        continue
                    }
                    reportDisabledConfig(configItem, localVersion)
                    continue
                } else {
                    logMessage("start download ConfigItem: $configItem", "Down[" + configItem.config_code + "]")
                    stateListener.onFoundNewVersion(configItem.type!!, configItem.config_code!!, remoteVersion)
                    synchronized(lock) {
                        configCodes.add(configItem.config_code!!)
                    }
                }
                // The infix and evaluates both operands, so downloadConfig still runs for every
                // later item after an earlier failure.
                success = success and downloadConfig(context, configItem)
                continue
            }
            // Remote version -1 means the item was deleted on the server.
            if (remoteVersion == -1) {
                // config is deleted on the server side
                if(configItem.type == null || configItem.type != 3) {
                    configCode.run {
                        // The path is built from the local version, so only the file of the
                        // installed version is found and removed.
                        val target = File(
                            ConfigPaths.filePath(
                                dirConfig, configCode,
                                getLocalVersion(configCode), configItem.type ?: 0
                            )
                        )
                        if (target.exists()) {
                            dirConfig.deleteConfig(configCode, configItem.type ?: 0, target)
                            logMessage("start delete local ConfigItem: $target", "Clean")
                            stateListener.onSuccess(
                                configItem.type ?: 0, configItem.config_code!!, remoteVersion,
                                target.path
                            )
                        } else {
                            logMessage("unavailable module was found $configCode", "Clean")
                            reportDisabledConfig(configItem, remoteVersion)
                        }
                    }
                } else {
                    // plugins are only reported, the local plugin is kept
                    reportDisabledConfig(configItem, localVersion)
                }
            } else if (remoteVersion == -2) {
                // Version -2 is reported as an invalid product id or code.
                reportInvalidCode(configItem.config_code!!, configItem.type)
            } else if (remoteVersion == 0) {
                // Version 0 is logged as a warning and reported with code -3; versions below -2
                // are not reported at all.
                val message = "后台已停用配置，配置项code [" + configItem.config_code!! +
                        "]，" + "请检查对应配置项是否正确！！"
                logger.warn("DataSource", message)
                stateListener.onFailure(
                    configItem.type ?: 0, configItem.config_code!!, -3,
                    IllegalArgumentException(message)
                )
            }
        }
        return success
    }

    /**
     * Returns true only when the task ends successful and nothing was thrown.
     */
    private fun downloadConfig(context: Context, configItem: ConfigItem): Boolean {
        val nowNetworkState = NetworkInfo.currentNetwork(context)
        val task = delegate.createTask(configItem)
        val taskName = "Down[" + configItem.config_code + "]"
        var downloaded = false
        // Used only for the log text below.
        val isUnderWifiDownload = if (configItem.download_under_wifi != null) configItem.download_under_wifi else 0
        logMessage(
            "检查网络状态: 当前为「" + (if (isUnderWifiDownload == 1) "仅Wifi下载"  else "有网络均可下载") +
                    '」', taskName
        )
        // The condition reduces to a Wi-Fi-only item while the network is not WIFI; this returns
        // before the downloader exists, so the finally block and the event logging below do not
        // run.
        if (configItem.download_under_wifi == 1 && !("WIFI" == nowNetworkState && configItem.download_under_wifi == 1)){
            retryTypes.add(1)
            task.setErrorCode(-12)
            stateListener.onFailure(
                configItem.type!!, configItem.config_code!!, task.errorCode(),
                IllegalStateException("当前设备网络类型 [" + nowNetworkState + "] "
                        + "与下载配置项：" + configItem.config_code + " 设置网络类型 [WIFI] "
                        + "不匹配 ,请检查当前设置网络...")
            )
            return downloaded
        }
        var throwable: Throwable? = null
        try {
            // The policy's retry time is converted to Int for the downloader.
            val downloader = ConfigDownloader(
                dirConfig, httpClient,
                task, configItem, signatureKey, retryPolicy.retryTime.toInt()
            )
            val configTarget = downloader.download()
            if (configTarget.isSuccess()) {
                logMessage(
                    "配置项 [" + configTarget.configData()?.name +
                            "]下载校验成功，文件目录为: " + configTarget.targetDir(), taskName
                )
                // The type picks the copy target: 1 database, 2 file directory, 3 plugin package
                // directory. An unknown type is only logged, and success then rests on the task's
                // own state.
                when (configItem.type) {
                    1 -> {
                        logMessage(
                            "解压配置项[" + configTarget.configData()?.name +
                                    "] 并存放至 数据库", taskName
                        )
                        DatabaseCopyTask(dirConfig, configTarget, task).copy()
                    }
                    2 -> {
                        logMessage(
                            "解压配置项[" + configTarget.configData()?.name +
                                    "] 并存放至文件目录", taskName
                        )
                        FileDirCopyTask(dirConfig, configTarget, task).copy()
                    }
                    3 -> {
                        logMessage(
                            "解压配置项[" + configTarget.configData()?.name +
                                    "] 存放至插件包目录", taskName
                        )
                        ZipFileCopyTask(dirConfig, configTarget, task).copy()
                    }
                    else -> logMessage(
                        "未知的配置项" + configTarget.configData()?.name + "]，解压失败",
                        taskName
                    )
                }
            } else {
                logMessage("配置项 [" + configTarget.configData()?.name + "] 下载失败...", taskName)
            }
        } catch (e: Throwable) {
            throwable = e
            // Marking the task failed makes the finally block see a non-successful task and report
            // it.
            task.fail(e)
        } finally {
            // Retry causes come from the network at this moment: UNKNOWN adds 0, WIFI with a
            // Wi-Fi-only item adds 1, and any other network adds nothing, which leads checkUpdate
            // to retry state 0.
            if (!task.isSuccess()) {
                stateListener.onFailure(
                    configItem.type!!, configItem.config_code!!, task.errorCode(),
                    IllegalStateException(
                        "下载失败异常配置项：" + configItem.config_code
                                + ", 错误信息 ：message-> " + task.message()
                    )
                )
                val currentNetwork = NetworkInfo.currentNetwork(context)
                logMessage(
                    "cloudConfig:[" + configItem.config_code!! + "].... 下载失败了,当前网络状态："
                            + currentNetwork, taskName
                )
                if ("UNKNOWN" == currentNetwork) {
                    retryTypes.add(0)
                }
                if ("WIFI" == currentNetwork && configItem.download_under_wifi == 1) {
                    retryTypes.add(1)
                }
            } else if (throwable == null) {
                downloaded = true
            }
            // Extra task info is logged through the delegate whether the download succeeded or
            // failed.
            val infos = task.extraInfo(context)
            if (infos != null) {
                delegate.logEvent(context, "10010", "10011", infos)
            }
        }
        return downloaded
    }

    
    /**
     * The check time is saved once, then each requested code gets its own failure with type 0 and
     * code -101.
     */
    private fun reportCheckError(requestList: MutableList<CheckUpdateConfigItem>) {
        retryPolicy.saveCheckTime(System.currentTimeMillis().toString())
        for (item in requestList) {
            stateListener.onFailure(
                0, item.config_code!!, -101, IllegalStateException(
                    "配置项 ：" + item.config_code + " 请求检查更新出错....."
                )
            )
        }
    }

    /**
     * Reported with code -5 and the item's type, or 0 when it is null.
     */
    private fun reportAlreadyExists(configItem: ConfigItem) {
        stateListener.onFailure(
            configItem.type ?: 0,
            configItem.config_code!!,
            -5,
            IllegalArgumentException("配置项已存在。")
        )
    }

    /**
     * Reported with code -8; the version in the message is whichever the caller passes, local or
     * remote.
     */
    private fun reportDisabledConfig(configItem: ConfigItem, localVersion: Int) {
        val message = ("后台已删除停用配置，配置项code [" + configItem.config_code!! +
                "]，配置项Version [" + localVersion +
                "]，请检查对应配置项是否正确！！")
        stateListener.onFailure(
            configItem.type ?: 0,
            configItem.config_code!!,
            -8,
            IllegalArgumentException(message)
        )
    }

    /**
     * Only configId is used. The removal happens under the same lock as the add, and removes the
     * first occurrence only.
     */
    fun removePendingCode(configId: String, type: Int, version: Int) {
        synchronized(lock) {
            if (configCodes.contains(configId)) {
                configCodes.remove(configId)
            }
        }
    }

    
    /**
     * Logs a warning and reports code -2, defaulting a null type to 0.
     */
    private fun reportInvalidCode(configCode: String, type: Int?) {
        val warning = "非法的产品id 或 配置项code [" + configCode +
                "]，请检查配置后台对应配置项是否正确！！"
        logger.warn("DataSource", warning)
        stateListener.onFailure(type ?: 0, configCode, -2, IllegalArgumentException(warning))
    }

    
    /**
     * Every requested code must appear in the response; extra response codes are allowed, and a
     * null or empty list counts as a match. Example: request [a, b] with response [a] reports b
     * with -11 and returns false, stopping at the first missing code.
     */
    private fun checkResponseMatch(
        requestList: MutableList<CheckUpdateConfigItem>,
        response: CheckUpdateConfigResponse
    ): Boolean {
        val codeList: MutableList<String> = CopyOnWriteArrayList()
        if (response.item_list != null) {
            if (!response.item_list.isNullOrEmpty()) {
                for (responseItem in response.item_list!!) {
                    codeList.add(responseItem.config_code!!)
                }
                for (item in requestList) {
                    if (!codeList.contains(item.config_code!!)) {
                        stateListener.onFailure(
                            0,
                            item.config_code!!,
                            -11,
                            IllegalStateException(
                                "response config_code:" + codeList +
                                        " no match request config_code:" + item.config_code
                                        + ", response data:" + response.item_list
                            )
                        )
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Reads the installed version from ConfigSettings; the result is compared with remote versions
     * and used to build file paths.
     */
    private fun getLocalVersion(configCode: String): Int {
        return dirConfig.localVersion(
            configCode
        )
    }

    /**
     * Every message goes out at debug level as its toString().
     */
    private fun logMessage(message: Any, tag: String) {
        logger.debug(tag, message.toString())
    }
}
