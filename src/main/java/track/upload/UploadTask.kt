/*
 * Uploads the stored tracking rows of one module in batches and records upload statistics per time
 * interval. run fetches the module config and chooses either the configured URL or a host from
 * SDKConfigService. uploadData then reads rows after lastId, MAX_UPLOAD_SIZE at a time, and posts
 * a head-and-body JSON. On success it deletes the rows; otherwise it marks them failed. Each batch
 * ends in scheduleUpload, which loops back while full batches arrive, and otherwise finishes the
 * task and reports account data. Subclasses supply dataClass and may override canUpload.
 */
package track.upload

import app.task.TaskQueue
import android.app.Application
import app.device.LogUtil
import app.device.ProcessUtil
import app.device.TrackParseUtil
import app.track.TrackContext
import app.track2.SimpleEvent
import common.CommonUtil
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import database.DbStoreManager as TrackDataManager
import trackdata.TrackMetaBean
import app.track2.api.Trackable
import api.UploadApi
import org.json.JSONArray
import org.json.JSONObject
import tracker.DelayedTask
import tracker.SafeJsonObject
import track.core.TrackConfig
import java.util.TimeZone
import kotlin.math.abs

public abstract class UploadTask<T : TrackMetaBean>(val moduleId: Long) : TaskQueue.Task() {

  val application: Application = TrackConfig.application
  protected val trackContext: TrackContext = TrackContext.getInstance(moduleId)
  protected lateinit var uploadHost: String
  /**
   * Next _id to query from. It is advanced before the upload result is known, so a failed batch is
   * not read again by this task instance.
   */
  private var lastId: Long = 0L
  /**
   * Throttle stamp for reportAccountData. Starting at zero lets the first call report.
   */
  private var lastReportTime = 0L
  /**
   * Null or empty means requests go to uploadHost fetched from SDKConfigService instead.
   */
  private var uploadUrl: String? = null
  abstract val dataClass: Class<T>

  /**
   * 计算出来该时间点对应的数据起始时间点和结束时间点
   */
  private fun computeTimeRange(time: Long): LongArray {
    val intervalTime = SDKConfigService.instance.accountIntervalTime
    val start = time / 86400000L * 86400000L - TimeZone.getDefault().rawOffset
    // start is the UTC day start shifted by the raw zone offset, and floorDiv aligns time down to
    // an interval boundary even when time precedes start. With offset 0, intervalTime 3600000 and
    // time 91800000: start is 86400000 and floorDiv(5400000, 3600000) is 1, giving the range
    // 90000000 to 93600000. An intervalTime of zero makes floorDiv throw.
    val startTime = start + Math.floorDiv(time - start, intervalTime) * intervalTime
    val endTime = startTime + intervalTime
    return longArrayOf(startTime, endTime)
  }

  open fun canUpload(): Boolean {
    return CommonUtil.isUploadAllowed()
  }

  private fun scheduleUpload(rows: List<T>?) {
    // A null batch or one shorter than MAX_UPLOAD_SIZE means the table is drained. A full batch of
    // exactly 100 rows may have more behind it, so another round runs.
    if (rows == null || rows.size < MAX_UPLOAD_SIZE) {
      finishTask()
      reportAccountData()
    } else {
      uploadData()
    }
  }

  /**
   * Reports the stored upload statistics, at most once every five minutes.
   */
  private fun reportAccountData() {
    val time = System.currentTimeMillis()
    // abs also lets a backward clock jump of five minutes or more trigger a report.
    if (abs(time - lastReportTime) >= 5 * 60000L) {
      lastReportTime = time
      TrackDataManager.instance.getDbApi(moduleId)
        .queryData(100) { details ->
          if (details != null) {
            CommonUtil.log(
              "record: moduleId=[$moduleId], " +
                  "classType=[${dataClass.simpleName}], data=[$details]",
              "TrackAccount"
            )
            details.forEach { detail ->
              val data = TrackParseUtil.annotatedFieldsToJson(detail)
              // Each stored record is tracked again as an event whose properties are that row's
              // annotated fields.
              SimpleEvent<Trackable>("01_0000", "01_0000_02").apply { data.keys().forEach { add(it, data.get(it)) } }
                .track(TrackContext.getInstance(moduleId))
            }
          }
        }
    }
  }

  public override fun run() {
    trackContext.fetchModuleConfig { config ->
      uploadUrl = config?.url
      // A null config also lands here, because uploadUrl then becomes null.
      if (uploadUrl.isNullOrEmpty()) {
        SDKConfigService.instance.fetchUploadHost(object : DelayedTask<String>() {
          override fun onExecute(argument: String?) {
            if (argument.isNullOrEmpty()) {
              LogUtil.d(CommonUtil.logger, "UploadTask", "The host is $argument, not upload")
              finishTask()
            } else {
              uploadHost = argument
              uploadData()
            }
          }
        })
      } else {
        // uploadHost is lateinit and uploadData reads it, so it must be assigned even when a URL
        // is configured.
        uploadHost = ""
        uploadData()
      }
    }
  }

  /**
   * On success the record counts size rows and one act. On failure it counts one failure, with msg
   * as the reason.
   */
  private fun saveRecord(success: Boolean, time: Long, size: Int, msg: String?) {
    val range = computeTimeRange(time)
    val data = TrackAccountData(
      startTime = range[0],
      endTime = range[1],
      totalCount = if (success) {
        size.toLong()
      } else {
        0L
      },
      act = if (success) {
        1L
      } else {
        0L
      },
      failCount = if (success) {
        0L
      } else {
        1L
      },
      reasons = msg
    )
    CommonUtil.log("save: moduleId=[$moduleId], classType=[${dataClass.simpleName}], data=[$data]", "TrackAccount")
    TrackDataManager.instance.getDbApi(moduleId)
      .insert(data)
  }


  private fun uploadData() {
    // Both a failed check and an empty query end the task without reporting account data; only
    // scheduleUpload triggers a report.
    if (canUpload() && ProcessUtil.isMainProcess()) {
      TrackDataManager.instance.getDbApi(moduleId)
        .queryAfter(lastId, MAX_UPLOAD_SIZE, dataClass) { rows ->
          if (rows != null && rows.isNotEmpty()) {
            // If the health checker rejects this batch size for the host, the task finishes
            // without uploading.
            TrackContext.getInstance(moduleId).healthChecker.checkLimit(rows.size, uploadHost) {
              if (it) {
                lastId = rows.last()._id + 1
                TrackParseUtil.fetchModuleInfo(moduleId) { head ->
                  val body = JSONArray()
                  rows.forEach { row ->
                    val obj = TrackParseUtil.annotatedFieldsToJson(row)
                    body.put(obj)
                  }
                  val data = JSONObject()
                  data.put("head", head)
                  data.put("body", body)

                  val response = UploadApi.upload(uploadUrl, uploadHost, moduleId, data.toString())
                  val msg = "code=[${response.code}], msg=[${response.msg}], body=[${response.body?.toString(
                    Charsets.UTF_8)}], uploadUrl = [$uploadUrl], uploadHost = [$uploadHost]"
                  var result = false
                  try {
                    // Success needs both a successful HTTP response and a body whose JSON code
                    // field equals 200. A parse exception is logged and leaves result false.
                    result = response.isSuccessful &&
                        response.body?.toString(Charsets.UTF_8)?.let {
                          SafeJsonObject.parse(it).getInt("code") == 200
                        } ?: false
                  } catch (e: Exception) {
                    LogUtil.d(CommonUtil.logger, "UploadTask", CommonUtil.stackTrace(e))
                  }
                  CommonUtil.log("moduleId=[$moduleId], dataType=[${dataClass.simpleName}], " +
                      "size=[${rows.size}], result=[$result], $msg, data=[$data]]", "TrackUpload")
                  // Both branches continue into scheduleUpload from the database callback, so the
                  // next batch starts only after the delete or mark completes.
                  TrackDataManager.instance.getDbApi(moduleId).apply {
                    if (result) {
                      deleteData(rows) {
                        scheduleUpload(rows)
                      }
                    } else {
                      markFailed(rows) {
                        scheduleUpload(rows)
                      }
                    }
                  }
                  // The record falls in the interval containing the head's $postTime. A successful
                  // upload stores an empty reason.
                  saveRecord(result, head.getLong("\$postTime"), rows.size, if (result) "" else msg)
                }
              } else {
                finishTask()
              }
            }
          } else {
            finishTask()
          }
        }
    } else {
      CommonUtil.log("isCanUpload  =  ${canUpload()} " +
          " and  isMainProcess  ${ProcessUtil.isMainProcess()}", "TrackUpload")
      finishTask()
    }
  }

  companion object {
    /**
     * Serves both as the query page size and as the full-batch threshold that decides whether to
     * keep uploading.
     */
    const val MAX_UPLOAD_SIZE = 100
  }

}
