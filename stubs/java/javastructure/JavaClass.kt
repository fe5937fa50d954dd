// Stand-in (outside code): a Java class as the descriptor framework sees it (JavaClass), read here by reflection,
// and where it comes from (JavaClassOrigin).
package javastructure

import names.FqName
import names.Name

enum class JavaClassOrigin { SOURCE, BINARY }

open class JavaClass(val klass: Class<*>, val origin: JavaClassOrigin = JavaClassOrigin.BINARY) {
    /** The qualified name; null for local and anonymous classes. */
    val fqName: FqName? get() = klass.canonicalName?.let(::FqName)

    /** The class this one is nested in, if any. */
    val outerClass: JavaClass? get() = klass.declaringClass?.let { JavaClass(it, origin) }

    fun getName(): Name = Name(klass.simpleName)
}
