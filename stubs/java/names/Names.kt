// Stand-in (outside code): the descriptor framework's names: a simple name and dotted qualified names.
package names

data class Name(private val name: String) {
    fun asString(): String = name

    override fun toString(): String = name
}

data class FqName(private val fqName: String) {
    fun asString(): String = fqName

    fun shortName(): Name = Name(fqName.substringAfterLast('.'))

    /**
     * The root's parent is the root here; the framework's FqName throws instead.
     */
    fun parent(): FqName = FqName(if ('.' in fqName) fqName.substringBeforeLast('.') else "")

    fun child(name: Name): FqName = FqName(if (fqName.isEmpty()) name.asString() else "$fqName.${name.asString()}")

    fun toUnsafe(): FqNameUnsafe = FqNameUnsafe(fqName)

    override fun toString(): String = fqName
}

data class FqNameUnsafe(private val fqName: String) {
    override fun toString(): String = fqName
}
