/*
 * The write operations DbHelper implements and hands to a DbTransaction body.
 */
package app.db

import android.content.ContentValues

/** Writes rows of @DbTable classes. */
interface DbWriter {
    /**
     * Picks SQLite's conflict algorithm for insertList: ignore keeps the existing row, while
     * replace deletes it and inserts the new one.
     */
    enum class ConflictMode {
        TYPE_INSERT_IGNORE_ON_CONFLICT,
        TYPE_INSERT_REPLACE_ON_CONFLICT
    }

    fun insertList(list: List<Any>, mode: ConflictMode)

    fun update(values: ContentValues, where: String, clazz: Class<*>): Int

    fun delete(where: String, clazz: Class<*>): Int
}
