// Stand-in (outside code): lookup locations that stand for no source file, such as a lookup
// made while loading Java classes.
package app.lookup

enum class NoLookupLocation : LookupLocation {
    FROM_JAVA_LOADER;

    override fun getFilePath(): String = ""

    override fun getPosition(): Position? = null
}
