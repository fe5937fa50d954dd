// Stand-in (outside code): the descriptor framework's compile-time constant values.
package constants

import names.FqName
import names.Name

abstract class ConstantValue<out T>(val value: T) {
    override fun toString(): String = value.toString()
}

class StringValue(value: String) : ConstantValue<String>(value)

/** An enum entry, named by its enum class and entry name. */
class EnumValue(val enumClassFqName: FqName, val entryName: Name) :
    ConstantValue<Pair<FqName, Name>>(enumClassFqName to entryName)
