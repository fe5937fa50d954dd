package app.net

/** Marks the parameter of a config service method whose entities filter the query. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Body
