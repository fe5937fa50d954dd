package app.locale

import datasource.ConfigSettings
import java.io.File

/** Where a stored config lives: `<type dir>/<config code>@<version>`. */
object ConfigPaths {
    const val SEPARATOR = "@"

    fun filePath(dir: ConfigSettings, configCode: String, version: Int, type: Int): String =
        File(dir.typeDir(type), configCode + SEPARATOR + version).path
}
