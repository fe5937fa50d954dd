package app.config.task

import app.config.request.ConfigTask
import app.locale.ConfigPaths
import datasource.ConfigSettings
import java.io.File

/**
 * Stores a verified package in its type's directory under the config's current version, drops
 * the config's older versions, and reports the path to the download task, if any.
 */
abstract class CopyTask internal constructor(
    protected val dir: ConfigSettings,
    protected val source: ConfigPackage,
    private val task: ConfigTask?
) {
    /** Two checks may fetch the same package at once: they store it one after the other. */
    fun copy(): String = synchronized(CopyTask::class.java) { store() }

    private fun store(): String {
        val data = source.configData()!!
        val target = File(source.targetDir())
        val tmp = File(target.path + ".tmp")
        tmp.delete()
        write(tmp)
        target.deleteRecursively()
        check(tmp.renameTo(target)) { "cannot store $target" }
        target.parentFile?.listFiles()?.forEach {
            if (it != target && it.name.startsWith(data.configId() + ConfigPaths.SEPARATOR)) it.deleteRecursively()
        }
        task?.onCopied(target.path)
        return target.path
    }

    protected abstract fun write(target: File)
}
