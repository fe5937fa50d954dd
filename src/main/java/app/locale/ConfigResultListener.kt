package app.locale

/** Result of loading one config. */
interface ConfigResultListener<T> {
    fun onSuccess(result: T)

    fun onFailure(t: Throwable)
}
