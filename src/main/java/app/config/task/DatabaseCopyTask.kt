/*
 * Turns a type 1 payload into an SQLite file. The JSON array is parsed first, so malformed JSON
 * fails before any file is made. Then one table is created with every DatabaseDataProvider column
 * as TEXT, and all rows are inserted in a single transaction.
 */
package app.config.task

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.config.request.ConfigTask
import datasource.ConfigSettings
import impl.DatabaseDataProvider
import org.json.JSONArray
import java.io.File

/** Type 1: the payload is a JSON array of rows ({"data1": ..., "data19": ...}), stored as SQLite. */
class DatabaseCopyTask internal constructor(dir: ConfigSettings, source: ConfigPackage, task: ConfigTask?) :
    CopyTask(dir, source, task) {

    override fun write(target: File) {
        val rows = JSONArray(String(source.content))
        SQLiteDatabase.openOrCreateDatabase(target, null).use { db ->
            val columns = DatabaseDataProvider.COLUMNS.joinToString(", ") { "$it TEXT" }
            // Plain CREATE TABLE with no IF NOT EXISTS; it works because CopyTask.store deletes
            // the .tmp target before calling write, so the file is always new.
            db.execSQL("CREATE TABLE ${DatabaseDataProvider.TABLE} ($columns)")
            db.beginTransaction()
            try {
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    val values = ContentValues()
                    // Keys outside COLUMNS are dropped, and a column a row lacks stays NULL;
                    // getString turns numbers and booleans into their text form.
                    row.keys().forEach { if (it in DatabaseDataProvider.COLUMNS) values.put(it, row.getString(it)) }
                    // A failing insert throws, so endTransaction runs without
                    // setTransactionSuccessful and every row is rolled back.
                    db.insertOrThrow(DatabaseDataProvider.TABLE, null, values)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }
        // SQLite names its rollback journal after the database file with -journal appended; it is
        // removed after close, so no stray file remains beside the stored config.
        File(target.path + "-journal").delete()
    }
}
