package app.annotation

/** Marks the static method that InstanceFactory calls to get a class's shared instance. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Singleton
