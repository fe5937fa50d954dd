// Stand-in (outside code): the descriptor framework's names of built-in declarations.
package builtins

import names.FqName

object BuiltinNames {
    object FqNames {
        @JvmField val deprecated = FqName("kotlin.Deprecated")
        @JvmField val mappedArgumentAnnotation = FqName("kotlin.annotation.Retention")
    }
}
