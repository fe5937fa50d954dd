/*
 * Creates and caches one instance per key, first trying a static @Singleton method and then the
 * no-argument constructor. Every result is cached, null from a failed creation too, so a key is
 * never tried again.
 */
package app.registry

import app.annotation.Singleton
import app.log.Logger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

object InstanceFactory {
    private val instances: MutableMap<String, Any?> = HashMap()


    @JvmStatic
    fun getInstance(key: String, classzz: Class<*>): Any? {

        if (instances.containsKey(key)) {
            return instances[key]
        }

        var instance = findSingletonInstance(classzz)
        if (instance == null) {
            Logger.debug(
                "ComponentInstants",
                "The router " + key + " is not contain static Singleton method, and will use Class.newInstance create instance!!!"
            )
            try {
                // newInstance needs an accessible no-argument constructor; if it fails, the error
                // is logged and instance stays null.
                instance = classzz.newInstance()
            } catch (e: InstantiationException) {
                Logger.error("ComponentInstants", "get", e)
            } catch (e: IllegalAccessException) {
                Logger.error("ComponentInstants", "get", e)
            }
        }
        // Stored by key alone, so a later call with the same key and another class gets this first
        // result.
        instances[key] = instance
        return instance
    }

    // Invokes the first static method annotated with @Singleton; null if there is none or the call fails.
    fun findSingletonInstance(c: Class<*>): Any? {
        var instance: Any? = null
        val declaredMethods = c.declaredMethods
        val length = declaredMethods.size
        for (i in 0 until length) {
            val method = declaredMethods[i]
            if (method.isAnnotationPresent(Singleton::class.java)) {
                // Annotated instance methods are skipped, since only static ones can run with a
                // null receiver.
                if (method.modifiers and Modifier.STATIC != 0) {
                    Logger.info("ComponentInstants", "success for get singleton method")
                    try {
                        instance = method.invoke(null)
                    } catch (e: IllegalAccessException) {
                        Logger.error("ComponentInstants", "getSingleton", e)
                    } catch (e: InvocationTargetException) {
                        Logger.error("ComponentInstants", "getSingleton", e)
                    }
                    // Stops at the first static match even when its call failed, so no other
                    // annotated method is tried.
                    break
                }
            }
        }
        return instance
    }

}
