package api

import android.content.Context
import cloudconfig.update.ConfigTrace
import cloudconfig.update.QueryParams
import impl.DatabaseDataProvider
import impl.FileDataProvider
import impl.PluginDataProvider

/** Reads the local data of one config. */
interface DataProvider<T> {

    /** Called when the config was loaded, updated, deleted or failed. */
    fun onConfigChanged(configId: String, version: Int, path: String)

    /** The items matching the query; null while the config has no local data and has not failed. */
    fun query(queryParams: QueryParams): List<T>?

    /** [listener] gets the config id on each change. */
    fun setOnChangedListener(listener: (String) -> Unit)

    interface Factory<T> {
        fun create(context: Context, trace: ConfigTrace): DataProvider<T>
    }

    companion object {
        private val DEFAULT = object : Factory<Any> {
            @Suppress("UNCHECKED_CAST")
            override fun create(context: Context, trace: ConfigTrace): DataProvider<Any> = when (trace.getConfigType()) {
                2 -> FileDataProvider(trace)
                3 -> PluginDataProvider(trace)
                else -> DatabaseDataProvider(trace)
            } as DataProvider<Any>
        }

        /** Picks the provider by the config type: 1 database, 2 file, 3 plugin. */
        fun defaultFactory(): Factory<*> = DEFAULT
    }
}
