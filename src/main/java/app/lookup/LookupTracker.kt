package app.lookup

interface LookupTracker {
    fun requiresPosition(): Boolean
    fun report(
        filePath: String,
        position: Position,
        scopeFqName: String,
        scopeKind: ScopeKind,
        name: String)

    /**
     * Asks for no position and ignores every report.
     */
    object DoNothing: LookupTracker {
        override fun requiresPosition() = false
        override fun report(
            filePath: String,
            position: Position,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String) {}
    }


}

/**
 * Reports a lookup made from [from]; its position is sent only when the tracker asks for one.
 */
fun LookupTracker.record(from: LookupLocation, scopeFqName: String, scopeKind: ScopeKind, name: String) {
    val position = (if (requiresPosition()) from.getPosition() else null) ?: Position.NO_POSITION
    report(from.getFilePath(), position, scopeFqName, scopeKind, name)
}
