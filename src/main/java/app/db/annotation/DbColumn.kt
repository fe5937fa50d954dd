/*
 * Marks fields with a column name, version and uniqueness flag, kept for runtime reflection.
 */
package app.db.annotation

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DbColumn(
        val addedVersion: Int = 1,
        val dbColumnName: String = "",
        val isUnique: Boolean = false
)
