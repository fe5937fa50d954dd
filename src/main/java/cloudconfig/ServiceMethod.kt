/*
 * Builds the result of one service call from locally stored config data. A fetch lambda picks the
 * provider module for the config code, queries it and shapes the items through the adapter. A
 * plain call runs the lambda once; an observable call wraps it in an Observable registered with
 * the client under the same code.
 */
package cloudconfig

import cloudconfig.update.QueryParams
import cloudconfig2.CloudConfig
import com.heytap.nearx.cloudconfig.bean.CoreEntity
import app.locale.QueryConverter
import observable.Observable

/**
 * Runs a service call on the local data of its config: the provider's items, converted to the
 * element type, shaped by the adapter. An observable call reads again on every change.
 */
internal class ServiceMethod<R>(private val cloudConfig: CloudConfig, private val isObservable: Boolean) {

    @Suppress("UNCHECKED_CAST")
    fun call(queryParams: QueryParams, adapter: EntityAdapter): R {
        val configCode = queryParams.getConfigCode()
        // A trace type of 0 or below falls back to 1. The fetch yields null when there is no
        // provider or the query returns null.
        val fetch = {
            val type = cloudConfig.getConfigTrace(configCode).getConfigType().takeIf { it > 0 } ?: 1
            val provider = cloudConfig.getOrCreateModule(configCode, type)
            val items = if (provider is impl.DatabaseDataProvider) {
                // Rows are converted from CoreEntity to the element type. A QueryConverter may
                // rewrite the filters; without one, or if it returns null, the caller's filters
                // are kept.
                val converter = cloudConfig.getConverter<CoreEntity, Any>(CoreEntity::class.java, queryParams.elementType())
                val query = QueryParams(configCode, queryParams.genericTypes).also {
                    it.addParams((converter as? QueryConverter)?.convertQuery(queryParams.getParams()) ?: queryParams.getParams())
                }
                provider.query(query)?.mapNotNull { converter.convert(it) }
            } else {
                provider?.query(queryParams)
            }
            items?.let { adapter.adapt<Any?, Any?>(queryParams, it) }
        }
        // A null fetch is shaped from no list, which the default adapter turns into an empty list
        // for a List entity type and null otherwise.
        if (!isObservable) return (fetch() ?: adapter.adapt<Any?, Any?>(queryParams, null)) as R
        return Observable { fetch() }.also { cloudConfig.observe(configCode, it) } as R
    }
}

internal object ServiceMethodFactory {
    fun <R> getServiceMethod(cloudConfig: CloudConfig, name: String, isObservable: Boolean): ServiceMethod<R> =
        ServiceMethod(cloudConfig, isObservable)
}
