/*
 * Answers the stored config file as a one-element list and ignores the query params.
 */
package impl

import cloudconfig.update.ConfigTrace
import cloudconfig.update.QueryParams
import java.io.File

/** Type 2: the config file itself. */
class FileDataProvider(trace: ConfigTrace) : BaseDataProvider<File>(trace) {
    override fun read(file: File, queryParams: QueryParams): List<File> = listOf(file)
}
