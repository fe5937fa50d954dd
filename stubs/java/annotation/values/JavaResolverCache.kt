// Stand-in (outside code): the Java resolver cache, holding the descriptors of classes resolved from source.
package annotation.values

import descriptors.ClassDescriptorImpl
import names.FqName

open class JavaResolverCache {
    private val classes = HashMap<FqName, ClassDescriptorImpl>()

    fun recordClass(fqName: FqName, descriptor: ClassDescriptorImpl) {
        classes[fqName] = descriptor
    }

    fun getClassResolvedFromSource(fqName: FqName): ClassDescriptorImpl? = classes[fqName]
}
