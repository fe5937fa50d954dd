/*
 * Where a lookup happened: a file path and an optional position.
 */
package app.lookup

interface LookupLocation{
    fun getFilePath(): String
    fun getPosition(): Position?

}
