package app.db

/** A database file: its name, schema version and the @DbTable classes it holds. */
class DbConfig(val name: String, val version: Int, val tables: Array<Class<*>>)
