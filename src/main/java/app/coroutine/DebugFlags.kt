package app.coroutine

object DebugFlags {
    private val enabled = DebugFlags::class.java.desiredAssertionStatus()

    /** True when the JVM runs with assertions on (-ea). */
    @JvmStatic
    fun assertionsEnabled(): Boolean = enabled
}
