/*
 * Creates dynamic proxies for config service interfaces. On its first call, each non-Object method
 * is parsed once into a call adapter and parameter handlers, and the pair is cached per Method.
 * Every call then runs through that adapter with the service's config code and the call's
 * arguments. Object methods get identity equality, identity hash and a name string instead. The
 * settings passed to configure decide which config code a service maps to.
 */
package proxy

import app.locale.CallAdapter
import api.ServiceSettings
import app.net.Body
import app.net.QueryMap
import cloudconfig.update.MethodParams
import cloudconfig2.CloudConfig
import com.heytap.nearx.cloudconfig.Env
import log.Logger
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap

/** Builds the proxies of config service interfaces; each call runs through its call adapter. */
internal class ProxyFactory(private val cloudConfig: CloudConfig) {

    @Volatile
    private var settings: ServiceSettings = ServiceSettings.defaultSettings()

    /**
     * Filled lazily by newProxy; a method gets an entry on its first call through any proxy.
     */
    private val methods = ConcurrentHashMap<Method, Pair<CallAdapter<Any?, Any?>, MethodParams>>()

    private val observers = ProviderObservers()

    fun observers(): ProviderObservers = observers

    fun configure(settings: ServiceSettings, env: Env, logger: Logger, vararg classes: Class<*>) {
        this.settings = settings
        classes.forEach { logger.d("ProxyFactory", "service ${it.name} -> ${getConfigInfo(it)} ($env)") }
    }

    /** The config code and version of a service; a missing version is -1. */
    fun getConfigInfo(service: Class<*>): Pair<String, Int> =
        settings.getConfigKey(service).let { it.first to (it.second ?: -1) }

    @Suppress("UNCHECKED_CAST")
    fun <T> newProxy(service: Class<T>): T =
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { proxy, method, args ->
            if (method.declaringClass == Any::class.java) {
                // equals compares identity with the first argument, so two proxies of the same
                // service are never equal.
                when (method.name) {
                    "equals" -> proxy === args?.get(0)
                    "hashCode" -> System.identityHashCode(proxy)
                    else -> "Proxy(${service.name})"
                }
            } else {
                val (adapter, params) = methods.getOrPut(method) { parse(method) }
                // Java passes null args for a method without parameters; it becomes an empty
                // array, so the adapter always receives an array.
                adapter.invoke(getConfigInfo(service).first, params, args ?: emptyArray())
            }
        } as T

    @Suppress("UNCHECKED_CAST")
    private fun parse(method: Method): Pair<CallAdapter<Any?, Any?>, MethodParams> {
        // One entry per parameter, so positions match the call's arguments. A parameter without
        // @Body or @QueryMap gets null; otherwise its handler comes from the first of those
        // annotations.
        val handlers = method.parameterAnnotations.mapIndexed { i, annotations ->
            annotations.firstOrNull { it is Body || it is QueryMap }?.let {
                cloudConfig.parseParameterHandler<Any>(method, 0, method.genericParameterTypes[i], annotations, it)
            }
        }
        val adapter = cloudConfig.getCallAdapterOf(method.genericReturnType, method.annotations)
        return adapter as CallAdapter<Any?, Any?> to MethodParams(method.name, handlers)
    }

    fun <H> parseParameterHandler(
        method: Method, httpMethod: Int, type: Type, annotations: Array<Annotation>, annotation: Annotation
    ): ParameterHandler<H> = when (annotation) {
        is Body -> ParameterHandler.Body()
        is QueryMap -> ParameterHandler.QueryMap()
        else -> throw IllegalArgumentException("${method.name}: unsupported parameter annotation $annotation")
    }
}
