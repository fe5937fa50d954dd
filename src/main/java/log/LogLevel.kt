package log

/**
 * Log threshold shared by the cloud-config client and the track SDK. A message is written when its
 * level is at or above the threshold; LEVEL_NONE writes nothing. The ordinal travels between
 * processes, so the order is fixed.
 */
enum class LogLevel {
    LEVEL_VERBOSE,
    LEVEL_DEBUG,
    LEVEL_INFO,
    LEVEL_WARNING,
    LEVEL_ERROR,
    LEVEL_NONE
}
