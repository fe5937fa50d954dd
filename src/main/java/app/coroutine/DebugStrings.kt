/*
 * Gives a short hex id built from an object's identity hash, for debug output.
 */
package app.coroutine

object DebugStrings {
    @JvmStatic
    fun hexAddress(any: Any): String = Integer.toHexString(System.identityHashCode(any))
}
