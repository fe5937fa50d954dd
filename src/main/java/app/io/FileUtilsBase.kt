package app.io

/** Base of the file helper classes. */
open class FileUtilsBase
