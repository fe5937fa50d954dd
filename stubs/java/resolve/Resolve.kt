// Stand-in (outside code): the descriptor framework's resolver context and descriptor helpers.
package resolve

import descriptors.ClassDescriptor
import descriptors.PackageFragmentMarker
import storage.StorageManager

class ResolverContext(val storageManager: StorageManager)

object DescriptorUtils {
    @JvmStatic
    fun isTopLevelClass(descriptor: ClassDescriptor): Boolean =
        descriptor.getContainingDeclaration() is PackageFragmentMarker
}
