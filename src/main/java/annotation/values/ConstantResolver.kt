package annotation.values

import constants.ConstantValue
import descriptors.PropertyDescriptor
import javastructure.JavaField

/**
 * Resolves the constant value of a Java field for a property.
 */
interface ConstantResolver {
    /**
     * Returns null when the field has no constant value for this property.
     */
    fun resolveConstant(
        field: JavaField,
        descriptor: PropertyDescriptor
    ): ConstantValue<*>?
    
    /**
     * Resolver that never finds a constant.
     */
    object NullConstantResolver : ConstantResolver {
        // Always returns null, whatever field or descriptor is passed.
        override fun resolveConstant(
            field: JavaField,
            descriptor: PropertyDescriptor
        ): ConstantValue<*>? = null
    }
}
