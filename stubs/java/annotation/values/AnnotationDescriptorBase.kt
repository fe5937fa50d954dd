// Stand-in (outside code): the descriptor framework's base of annotation descriptors read from Java, with the
// mapping of a Java annotation argument to a constant and the names of the mapped arguments.
package annotation.values

import constants.ConstantValue
import constants.EnumValue
import javastructure.JavaAnnotation
import javastructure.JavaAnnotationArgument
import javastructure.JavaEnumValueAnnotationArgument
import names.FqName
import names.Name
import resolve.ResolverContext

open class AnnotationDescriptorBase(c: ResolverContext, annotation: JavaAnnotation?, val fqName: FqName) {
    protected val firstArgument: JavaAnnotationArgument? = annotation?.arguments?.firstOrNull()

    open val allValueArguments: Map<Name, ConstantValue<*>>
        get() = emptyMap()
}

object ArgumentMapper {
    private val retention = FqName("kotlin.annotation.AnnotationRetention")
    private val retentionByJavaPolicy = mapOf("SOURCE" to "SOURCE", "CLASS" to "BINARY", "RUNTIME" to "RUNTIME")

    /** Maps a Java retention policy entry to Kotlin's annotation retention; null for anything else. */
    fun mapArgument(argument: JavaAnnotationArgument?): ConstantValue<*>? {
        val entry = (argument as? JavaEnumValueAnnotationArgument)?.entryName ?: return null
        return retentionByJavaPolicy[entry.asString()]?.let { EnumValue(retention, Name(it)) }
    }
}

object ArgumentNames {
    @JvmField val mappedValue = Name("value")
    @JvmField val deprecatedMessage = Name("message")
}
