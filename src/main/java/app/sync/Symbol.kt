package app.sync

/** A named marker object, compared by identity. */
class Symbol(val symbol: String) {
    override fun toString(): String = "<$symbol>"
}
