package app.locale

/** A config package bundled with the app. */
interface LocalConfigFile {
    fun readContent(): ByteArray?
}
