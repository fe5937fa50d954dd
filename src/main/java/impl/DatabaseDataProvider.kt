/*
 * Turns the rows of the config's SQLite file into CoreEntity objects, one per row, with its 19
 * data columns in order.
 */
package impl

import android.database.sqlite.SQLiteDatabase
import cloudconfig.update.ConfigTrace
import cloudconfig.update.QueryParams
import com.heytap.nearx.cloudconfig.bean.CoreEntity

/** Type 1: rows of the config's SQLite table, filtered by the `dataN` query params. */
class DatabaseDataProvider(trace: ConfigTrace) : BaseDataProvider<CoreEntity>(trace) {

    override fun read(file: java.io.File, queryParams: QueryParams): List<CoreEntity> {
        // Only params named data1 to data19 become filters. For {data2=a, x=b} the selection is
        // "data2 = ?" with the argument a. With no matching param the selection is null and every
        // row is read.
        val filters = queryParams.getParams().filterKeys { COLUMNS.contains(it) }
        val selection = filters.keys.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
        // The database is opened read-only, and use closes both it and the cursor even when
        // reading throws.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.query(TABLE, COLUMNS.toTypedArray(), selection, filters.values.toTypedArray(), null, null, null).use { c ->
                val rows = ArrayList<CoreEntity>(c.count)
                while (c.moveToNext()) {
                    // A null column becomes an empty string, so every CoreEntity argument is a
                    // non-null string.
                    val v = Array(COLUMNS.size) { c.getString(it) ?: "" }
                    rows.add(CoreEntity(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9],
                        v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18]))
                }
                return rows
            }
        }
    }

    companion object {
        const val TABLE = "config_data"
        val COLUMNS = (1..19).map { "data$it" }
    }
}
