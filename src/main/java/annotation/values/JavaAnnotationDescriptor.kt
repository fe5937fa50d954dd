package annotation.values

import builtins.BuiltinNames
import constants.ConstantValue
import javastructure.JavaAnnotation
import names.Name
import resolve.ResolverContext
import storage.getValue

/**
 * Annotation descriptor whose value argument is mapped lazily from the annotation's first argument;
 * it has no value arguments when that argument can't be mapped.
 */
class JavaAnnotationDescriptor(
    annotation: JavaAnnotation,
    c: ResolverContext,
) : AnnotationDescriptorBase(c, annotation, BuiltinNames.FqNames.mappedArgumentAnnotation) {

    private val valueArgumentsLazy = c.storageManager.createLazyValue {
        // Mapped once on first read; an unmappable first argument yields an empty map, never a
        // null entry.
        ArgumentMapper.mapArgument(firstArgument)?.let {
            mapOf(ArgumentNames.mappedValue to it)
        } ?: emptyMap()
    }

    override val allValueArguments: Map<Name, ConstantValue<*>> by valueArgumentsLazy
}
