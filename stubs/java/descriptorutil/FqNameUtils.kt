// Stand-in (outside code): the descriptor framework's qualified-name helper.
package descriptorutil

import descriptors.DeclarationDescriptor
import descriptors.PackageFragmentMarker
import names.FqName

object FqNameUtils {
    /** The qualified name through the containing classes up to the package; null when not in a package. */
    @JvmStatic
    fun fqNameSafe(descriptor: DeclarationDescriptor): FqName? =
        when (val container = descriptor.getContainingDeclaration()) {
            is PackageFragmentMarker -> container.fqName.child(descriptor.getName())
            null -> null
            else -> fqNameSafe(container)?.child(descriptor.getName())
        }
}
