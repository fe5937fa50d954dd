/*
 * Storage contract for a module's event beans and upload tallies, written as pairs of names whose
 * defaults call each other. An implementer overrides one name of each pair, and callers may use
 * either. The query names differ in what they pass on. queryBeans and queryAccountData pass lists
 * that may be null and may hold nulls. queryTrackMetaBeanList and takeoutAccountToUpload drop
 * nulls and never pass null. Extra aliases at the end forward to the first set.
 */
package app.track.db

import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import trackdata.TrackMetaBean

/**
 * A module's stored events and upload tallies. TrackDbStore (main process) implements the first
 * set of names, TrackDataDbProcessIOProxy (other processes) the second; each set defaults to the
 * other, so callers may use either name.
 */
interface TrackDataDbApi {
    /**
     * If an implementation overrides neither name of a pair, the two defaults call each other
     * until the stack overflows; this holds for every pair here.
     */
    fun insertBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        insertTrackMetaBeanList(beanList, callBack)
    }

    fun updateUploadTryCount(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        updateUploadtryCount(beanList, callBack)
    }

    fun deleteBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        removeTrackMetaBeanList(beanList, callBack)
    }

    /** Deletes realtime, core and wifi rows older than [interval] ms. */
    fun deleteOverdueData(interval: Long, callBack: ((Int) -> Unit)?) {
        clearOverdueData(interval, callBack)
    }

    /** Deletes not-core rows older than [interval] ms. */
    fun deleteOverdueNotCoreData(interval: Long, callBack: ((Int) -> Unit)?) {
        clearOverdueNotCoreData(interval, callBack)
    }

    fun insertAccountData(trackAccountData: TrackAccountData) {
        insertOrUpdateAccount(trackAccountData)
    }

    /**
     * The callback gets the list exactly as the implementation produced it, nulls included.
     */
    fun <T : TrackMetaBean> queryBeans(start: Long, limit: Int, clazz: Class<T>, callBack: (List<T?>?) -> Unit) {
        queryTrackMetaBeanList(start, limit, clazz) { callBack(it) }
    }

    /** Takes out (reads and deletes) up to [limit] tallies that have ended. */
    fun queryAccountData(limit: Int, callBack: (List<TrackAccountData?>?) -> Unit) {
        takeoutAccountToUpload(limit) { callBack(it) }
    }

    fun insertTrackMetaBeanList(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        insertBeans(beanList, callBack)
    }

    fun updateUploadtryCount(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        updateUploadTryCount(beanList, callBack)
    }

    fun removeTrackMetaBeanList(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        deleteBeans(beanList, callBack)
    }

    fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        deleteOverdueData(overdueTime, callBack)
    }

    fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        deleteOverdueNotCoreData(overdueTime, callBack)
    }

    fun insertOrUpdateAccount(trackAccountData: TrackAccountData) {
        insertAccountData(trackAccountData)
    }

    fun <T : TrackMetaBean> queryTrackMetaBeanList(startTime: Long, count: Int, clazz: Class<T>, callBack: (List<T>) -> Unit) {
        // filterNotNull drops null entries and orEmpty turns a null list into an empty one, so [a,
        // null] becomes [a] and null becomes [].
        queryBeans(startTime, count, clazz) { callBack(it?.filterNotNull().orEmpty()) }
    }

    fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>) -> Unit) {
        queryAccountData(limit) { callBack(it?.filterNotNull().orEmpty()) }
    }

    /**
     * Extra names that forward to insertBeans, so they work with either implementation.
     */
    fun insertTrackBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        insertBeans(beanList, callBack)
    }

    fun insertTrackMetaBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        insertBeans(beanList, callBack)
    }

    /**
     * Same as deleteOverdueNotCoreData; timeout is the age limit in ms.
     */
    fun clearNotCoreData(timeout: Long, callBack: ((Int) -> Unit)?) {
        deleteOverdueNotCoreData(timeout, callBack)
    }

    // the names UploadTask uses
    fun queryData(limit: Int, callBack: (List<TrackAccountData>?) -> Unit) = queryAccountData(limit) { callBack(it?.filterNotNull()) }

    /**
     * Forwards to insertAccountData.
     */
    fun insert(trackAccountData: TrackAccountData) = insertAccountData(trackAccountData)

    /**
     * Drops null entries but passes a null list on as null, unlike queryTrackMetaBeanList.
     */
    fun <T : TrackMetaBean> queryAfter(start: Long, limit: Int, clazz: Class<T>, callBack: (List<T>?) -> Unit) =
        queryBeans(start, limit, clazz) { callBack(it?.filterNotNull()) }

    /**
     * Unlike deleteBeans, this requires a callback.
     */
    fun deleteData(beanList: List<TrackMetaBean>, callBack: (Int) -> Unit) = deleteBeans(beanList, callBack)

    /**
     * Only bumps the try count through updateUploadTryCount; the rows stay stored.
     */
    fun markFailed(beanList: List<TrackMetaBean>, callBack: (Int) -> Unit) = updateUploadTryCount(beanList, callBack)
}
