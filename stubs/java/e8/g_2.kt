// Stand-in (outside code, obfuscated names): a Java class as the descriptor framework sees it (g_2), read here
// by reflection, and where it comes from (c0_2).
package e8

import names.FqName
import names.Name

enum class c0_2 { SOURCE, BINARY }

open class g_2(val klass: Class<*>, private val origin: c0_2 = c0_2.BINARY) {
    /** The qualified name; null for local and anonymous classes. */
    fun e(): FqName? = klass.canonicalName?.let(::FqName)

    fun C(): c0_2 = origin

    /** The class this one is nested in, if any. */
    fun o(): g_2? = klass.declaringClass?.let { g_2(it, origin) }

    fun getName(): Name = Name(klass.simpleName)
}
