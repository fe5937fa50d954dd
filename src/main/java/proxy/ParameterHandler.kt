package proxy

import annotations.DataField
import cloudconfig.update.QueryParams

/** Binds one argument of a service call into its query. */
abstract class ParameterHandler<H> {

    abstract fun bind(queryParams: QueryParams, value: Any)

    /** `@QueryMap`: each entry filters on the entity field of that name. */
    class QueryMap<H> : ParameterHandler<H>() {
        override fun bind(queryParams: QueryParams, value: Any) {
            (value as Map<*, *>).forEach { (k, v) -> if (k != null && v != null) queryParams.addParam(k.toString(), v.toString()) }
        }
    }

    /** `@Body`: the non-empty `@DataField` strings of each given entity filter on that field. */
    class Body<H> : ParameterHandler<H>() {
        override fun bind(queryParams: QueryParams, value: Any) {
            val entities = value as? Iterable<*> ?: listOf(value)
            for (entity in entities) {
                entity ?: continue
                for (field in entity.javaClass.declaredFields) {
                    if (field.getAnnotation(DataField::class.java) == null) continue
                    field.isAccessible = true
                    (field.get(entity) as? String)?.takeIf { it.isNotEmpty() }?.let { queryParams.addParam(field.name, it) }
                }
            }
        }
    }
}
