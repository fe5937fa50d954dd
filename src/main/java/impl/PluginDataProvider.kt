/*
 * Describes the stored plugin package under the config id: its MD5 as lowercase hex, computed over
 * the whole file read into memory, plus its length and path.
 */
package impl

import cloudconfig.update.ConfigTrace
import cloudconfig.update.PluginInfo
import cloudconfig.update.QueryParams
import java.io.File
import java.security.MessageDigest

/** Type 3: name, MD5, size and path of the stored plugin package. */
class PluginDataProvider(trace: ConfigTrace) : BaseDataProvider<PluginInfo>(trace) {
    override fun read(file: File, queryParams: QueryParams): List<PluginInfo> {
        val md5 = MessageDigest.getInstance("MD5").digest(file.readBytes()).joinToString("") { "%02x".format(it) }
        return listOf(PluginInfo(trace.getConfigId(), md5, file.length(), file.path))
    }
}
