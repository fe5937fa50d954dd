package app.locale

/** A converter that also renames query keys from entity field names to row columns. */
interface QueryConverter {
    fun convertQuery(value: Map<String, String>): Map<String, String>
}
