package app.query

/** Arguments of SQLiteDatabase.query. */
class QueryParams(
    val distinct: Boolean,
    val columns: Array<String>?,
    val selection: String?,
    val selectionArgs: Array<String>? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val orderBy: String? = null,
    val limit: String? = null
)
