package cloudconfig2

import java.util.concurrent.ConcurrentHashMap

/** Services of a cloud-config client, keyed by their type. */
internal class ServiceContainer {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    fun <T> registerService(clazz: Class<T>, instance: T) {
        services[clazz] = instance as Any
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(clazz: Class<T>): T? = services[clazz] as T?
}
