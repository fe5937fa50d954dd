// Stand-in (outside code, obfuscated name): the first element of a list, or null when it is empty.
package n6

fun <X> List<X>.T(): X? = firstOrNull()
