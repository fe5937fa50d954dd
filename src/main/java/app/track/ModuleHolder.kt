package app.track

/** The module whose events are tracked by default; 0 while none is registered. */
object ModuleHolder {
    @Volatile
    var currentModuleId: Long = 0L
}
