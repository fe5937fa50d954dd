/*
 * Marks classes with a table name and version, kept for runtime reflection.
 */
package app.db.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbTable(
        val addedVersion: Int = 1,
        val tableName: String = ""
)
