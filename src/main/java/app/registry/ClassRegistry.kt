/*
 * Holds classes by string key for the whole process; registering a key again replaces its class.
 */
package app.registry

object ClassRegistry {
    private val classes: MutableMap<String, Class<*>?> = HashMap()
    @JvmStatic
    fun findClass(key: String): Class<*>? {
        return classes[key]
    }

    @JvmStatic
    fun registerClass(key: String, classzz: Class<*>) {
        classes[key] = classzz
    }
}
