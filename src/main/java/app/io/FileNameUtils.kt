/*
 * Strips the last dot and what follows it; a name with no dot stays whole.
 */
package app.io

import java.io.File

open class FileNameUtils : FileUtilsBase() {
    companion object {
        @JvmStatic
        val File.nameWithoutExtension: String
            get() = name.substringBeforeLast(".")
    }
}
