package cloudconfig.update

import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/**
 * Query of one service call: the config code, the filters bound from the arguments, and the
 * types [return type, entity type, element type].
 */
class QueryParams(private val configCode: String, val genericTypes: List<Type> = emptyList()) {

    private val params = ConcurrentHashMap<String, String>()

    fun getConfigCode(): String = configCode

    fun addParam(key: String, value: String) {
        params[key] = value
    }

    fun addParams(map: Map<String, String>) {
        params.putAll(map)
    }

    fun getParams(): Map<String, String> = params

    fun entityType(): Type = genericTypes[1]

    fun elementType(): Type = genericTypes[2]

    override fun toString(): String = "QueryParams(configCode=$configCode, params=$params)"
}
