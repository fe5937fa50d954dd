/*
 * query reads the trace's stored config through the subclass's read, and onConfigChanged passes
 * the config id to the listener that was set last.
 */
package impl

import api.DataProvider
import cloudconfig.update.ConfigTrace
import cloudconfig.update.QueryParams
import entity.ConfigState
import java.io.File

/** Common part of the providers: change listener and the no-data rule. */
abstract class BaseDataProvider<T>(protected val trace: ConfigTrace) : DataProvider<T> {

    /**
     * Volatile so that a listener set on one thread is seen by the thread that delivers the
     * change.
     */
    @Volatile
    private var listener: ((String) -> Unit)? = null

    override fun setOnChangedListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    override fun onConfigChanged(configId: String, version: Int, path: String) {
        listener?.invoke(configId)
    }

    override fun query(queryParams: QueryParams): List<T>? {
        val file = File(trace.getConfigPath())
        // With no file, a failed state (200 or -8) answers an empty list, while any other state
        // answers null, the not-yet-loaded result.
        if (trace.getConfigPath().isEmpty() || !file.exists()) {
            return if (ConfigState.isFailed(trace.getState())) emptyList() else null
        }
        return read(file, queryParams)
    }

    protected abstract fun read(file: File, queryParams: QueryParams): List<T>
}
