/*
 * Supplies a deprecation annotation descriptor by passing the optional annotation and the
 * deprecated name to the shared base class.
 */
package annotation.values

import builtins.BuiltinNames
import constants.ConstantValue
import constants.StringValue
import javastructure.JavaAnnotation
import names.Name
import resolve.ResolverContext
import storage.getValue

/**
 * Annotation descriptor whose only value argument is a fixed "Deprecated in Java" message, computed lazily.
 */
class LazyAnnotationDescriptor(
    annotation: JavaAnnotation?,
    c: ResolverContext,
) : AnnotationDescriptorBase(c, annotation, BuiltinNames.FqNames.deprecated) {
    /**
     * The map is built through the context's storage manager on the first read of
     * allValueArguments, not at construction, and it never reads the annotation's own arguments.
     */
    private val valueArgumentsLazy =
        c.storageManager.createLazyValue {
            mapOf(
                ArgumentNames.deprecatedMessage to
                StringValue("Deprecated in Java")
            )
        }

    override val allValueArguments: Map<Name, ConstantValue<*>>
            by valueArgumentsLazy
}
