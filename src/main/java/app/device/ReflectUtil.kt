package app.device

/** Reflection helpers; members are made accessible before use. */
object ReflectUtil {
    fun <T> newInstance(clazz: Class<T>): T? = try {
        clazz.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    } catch (e: Exception) {
        null
    }

    @Throws(NoSuchFieldException::class, ClassNotFoundException::class, IllegalAccessException::class)
    fun setFieldValue(clazz: Class<*>, fieldName: String, target: Any, value: Any) {
        clazz.getDeclaredField(fieldName).apply { isAccessible = true }.set(target, value)
    }

    /** Calls a method by name; a null target calls it statically. */
    fun invokeMethod(className: String, methodName: String, types: Array<Class<*>>, args: Array<Any>, target: Any?): Any? =
        Class.forName(className).getDeclaredMethod(methodName, *types).apply { isAccessible = true }.invoke(target, *args)
}
