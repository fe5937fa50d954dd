package app.config.task

import app.config.request.ConfigTask
import datasource.ConfigSettings
import java.io.File

/** Type 3: the payload is the plugin package, stored as it is. */
class ZipFileCopyTask internal constructor(dir: ConfigSettings, source: ConfigPackage, task: ConfigTask?) :
    CopyTask(dir, source, task) {

    override fun write(target: File) = target.writeBytes(source.content)
}
