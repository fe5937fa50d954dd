package app.lookup

interface LookupTracker {
    fun requiresPosition(): Boolean
    fun report(
        filePath: String,
        position: ExtraInfo,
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
            position: ExtraInfo,
            scopeFqName: String,
            scopeKind: ScopeKind,
            name: String) {}
    }


}
