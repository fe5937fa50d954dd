package app.lookup

/**
 * A position in a source file; NO_POSITION stands for none.
 */
data class Position(val line: Int, val column: Int) {
    companion object {
        @JvmField
        val NO_POSITION = Position(-1, -1)
    }
}
