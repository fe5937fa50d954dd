/*
 * The inner SQLiteOpenHelper builds the schema from DbConfig's table classes. Every public method
 * maps objects to rows through the same column list: columnsOf for writes, plus an optional _id
 * field for reads. Writes go through the DbWriter methods, which runInTransaction hands to its
 * body, so several writes can commit together.
 */
package app.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.db.annotation.DbColumn
import app.db.annotation.DbTable
import app.query.QueryParams
import java.lang.reflect.Field

/**
 * Reflection ORM over SQLite. A table comes from a @DbTable class (its tableName, else the class
 * name in snake case) with an implicit `_id INTEGER PRIMARY KEY AUTOINCREMENT` and one column per
 * @DbColumn field, named by dbColumnName or the field name in snake case (eventType → event_type).
 * On upgrade, tables and columns whose addedVersion is newer than the old version are added.
 */
class DbHelper(context: Context, private val config: DbConfig) : DbWriter {

    /**
     * One mapped field: its SQL column name, SQL type, UNIQUE flag and the schema version it first
     * appears in.
     */
    private class Column(val field: Field, val name: String, val type: String, val unique: Boolean, val addedVersion: Int)

    private val helper = object : SQLiteOpenHelper(context, config.name, null, config.version) {
        override fun onCreate(db: SQLiteDatabase) {
            config.tables.forEach { db.execSQL(createSql(it)) }
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
            for (table in config.tables) {
                // A table without the annotation counts as version 1. Example upgrade from 2 to 3:
                // a table with addedVersion 3 is created whole, while one with addedVersion 2 only
                // gets its columns whose addedVersion is 3.
                if ((table.getAnnotation(DbTable::class.java)?.addedVersion ?: 1) > oldVersion) {
                    db.execSQL(createSql(table))
                } else {
                    columnsOf(table).filter { it.addedVersion > oldVersion }.forEach {
                        db.execSQL("ALTER TABLE ${tableName(table)} ADD COLUMN ${it.name} ${it.type}")
                    }
                }
            }
        }
    }

    /** Database settings; enabled switches write-ahead logging. */
    inner class Settings {
        /**
         * Passes straight to SQLiteOpenHelper.setWriteAheadLoggingEnabled.
         */
        fun setEnabled(enabled: Boolean) = helper.setWriteAheadLoggingEnabled(enabled)
    }

    fun settings(): Settings = Settings()

    /** Runs [transaction] in one SQLite transaction, committed when it returns true; errors are thrown. */
    fun runInTransaction(transaction: DbTransaction) {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            // A false result or a thrown exception leaves the transaction unmarked, so
            // endTransaction rolls it back.
            if (transaction.execute(this)) db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun <T> query(params: QueryParams, clazz: Class<T>): List<T>? {
        helper.readableDatabase.query(params.distinct, tableName(clazz), params.columns, params.selection,
            params.selectionArgs, params.groupBy, params.having, params.orderBy, params.limit).use { cursor ->
            val columns = columnsOf(clazz) + listOfNotNull(idField(clazz)?.let { Column(it, "_id", "INTEGER", false, 1) })
            val result = ArrayList<T>()
            while (cursor.moveToNext()) {
                // Each row class needs a no-argument constructor.
                val row = clazz.getDeclaredConstructor().newInstance()
                for (column in columns) {
                    // Columns missing from the result (index -1, e.g. when params.columns selects
                    // fewer) and NULL values leave the field at its constructor default.
                    val index = cursor.getColumnIndex(column.name)
                    if (index >= 0 && !cursor.isNull(index)) column.field.set(row, read(cursor, index, column.field.type))
                }
                result.add(row)
            }
            return result
        }
    }

    override fun insertList(list: List<Any>, mode: DbWriter.ConflictMode) {
        // Any mode other than ignore replaces the existing row that clashes on a UNIQUE column.
        val algorithm = if (mode == DbWriter.ConflictMode.TYPE_INSERT_IGNORE_ON_CONFLICT) {
            SQLiteDatabase.CONFLICT_IGNORE
        } else {
            SQLiteDatabase.CONFLICT_REPLACE
        }
        val db = helper.writableDatabase
        for (row in list) {
            val values = ContentValues()
            columnsOf(row.javaClass).forEach { put(values, it.name, it.field.get(row)) }
            // Each row is a separate insert; they share a transaction only when called from inside
            // runInTransaction.
            db.insertWithOnConflict(tableName(row.javaClass), null, values, algorithm)
        }
    }

    /**
     * where is raw SQL with no bound arguments; the result is the number of rows changed.
     */
    override fun update(values: ContentValues, where: String, clazz: Class<*>): Int =
        helper.writableDatabase.update(tableName(clazz), values, where, null)

    override fun delete(where: String, clazz: Class<*>): Int =
        helper.writableDatabase.delete(tableName(clazz), where, null)

    fun close() = helper.close()

    fun clearAllTables() {
        runInTransaction(object : DbTransaction {
            override fun execute(db: DbWriter): Boolean {
                // A null where clause deletes every row but keeps the tables; the surrounding
                // transaction clears all tables or none.
                config.tables.forEach { helper.writableDatabase.delete(tableName(it), null, null) }
                return true
            }
        })
    }

    private fun createSql(table: Class<*>): String =
        columnsOf(table).joinToString("", "CREATE TABLE IF NOT EXISTS ${tableName(table)} (_id INTEGER PRIMARY KEY AUTOINCREMENT", ")") {
            ", ${it.name} ${it.type}" + if (it.unique) " UNIQUE" else ""
        }

    private fun tableName(clazz: Class<*>): String =
        clazz.getAnnotation(DbTable::class.java)?.tableName?.takeIf { it.isNotEmpty() } ?: snakeCase(clazz.simpleName)

    private fun idField(clazz: Class<*>): Field? =
        clazz.declaredFields.firstOrNull { it.name == "_id" }?.apply { isAccessible = true }

    private fun columnsOf(clazz: Class<*>): List<Column> = clazz.declaredFields.mapNotNull { field ->
        field.getAnnotation(DbColumn::class.java)?.let {
            field.isAccessible = true
            Column(field, it.dbColumnName.ifEmpty { snakeCase(field.name) }, sqlType(field.type), it.isUnique, it.addedVersion)
        }
    }

    /**
     * An underscore goes only where a lowercase letter or digit meets a capital: eventType becomes
     * event_type, but URLPath becomes urlpath.
     */
    private fun snakeCase(name: String): String = name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()

    /**
     * Any type not listed, Int, Long, Short and Boolean included, is declared INTEGER.
     */
    private fun sqlType(type: Class<*>): String = when (type) {
        String::class.java -> "TEXT"
        ByteArray::class.java -> "BLOB"
        Double::class.javaPrimitiveType, Double::class.javaObjectType,
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> "REAL"
        else -> "INTEGER"
    }

    /**
     * Long and any unlisted type fall through to getLong; a Boolean is true for any non-zero
     * integer.
     */
    private fun read(cursor: Cursor, index: Int, type: Class<*>): Any? = when (type) {
        String::class.java -> cursor.getString(index)
        ByteArray::class.java -> cursor.getBlob(index)
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> cursor.getInt(index)
        Short::class.javaPrimitiveType, Short::class.javaObjectType -> cursor.getShort(index)
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> cursor.getDouble(index)
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> cursor.getFloat(index)
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> cursor.getInt(index) != 0
        else -> cursor.getLong(index)
    }

    /**
     * Booleans become 1 or 0, Float widens to Double, other numbers become Long, and any other
     * object is stored as its toString().
     */
    private fun put(values: ContentValues, name: String, value: Any?) {
        when (value) {
            null -> values.putNull(name)
            is String -> values.put(name, value)
            is ByteArray -> values.put(name, value)
            is Boolean -> values.put(name, if (value) 1 else 0)
            is Double, is Float -> values.put(name, (value as Number).toDouble())
            is Number -> values.put(name, value.toLong())
            else -> values.put(name, value.toString())
        }
    }
}
