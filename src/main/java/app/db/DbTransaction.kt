package app.db

/** Body of DbHelper.runInTransaction; returning true commits. */
interface DbTransaction {
    fun execute(db: DbWriter): Boolean
}
