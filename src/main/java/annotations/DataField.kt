package annotations

/** Column of a config row (`data1`..`data19`) that an entity field is read from. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class DataField(val index: Int)
