// Stand-in for an obfuscated Kotlin-collections helper class (outside code): h() is the empty
// string map.
package n6

object i0_2 {
    @JvmStatic
    fun h(): Map<String, String> = emptyMap()
}
