package api

/** Receives the errors a cloud-config client reports. */
interface ExceptionHandler {
    fun reportException(msg: String, throwable: Throwable)
}
