// Stand-in (outside code, obfuscated name): the Java resolver cache, holding the descriptors of classes
// resolved from source.
package annotation.values

import names.FqName
import o7.e_2

open class g_2 {
    private val classes = HashMap<FqName, e_2>()

    fun recordClass(fqName: FqName, descriptor: e_2) {
        classes[fqName] = descriptor
    }

    fun b(fqName: FqName): e_2? = classes[fqName]
}
