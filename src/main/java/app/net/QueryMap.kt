package app.net

/** Marks the parameter of a config service method whose map entries filter the query. */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap
