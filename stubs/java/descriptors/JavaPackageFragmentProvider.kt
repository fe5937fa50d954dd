// Stand-in (outside code): the package fragment provider for Java classes. Each fragment finds the descriptor of
// a Java class of its package (findClassifierByJavaClass), read by reflection.
package descriptors

import app.lookup.LookupTracker
import javastructure.JavaClass
import names.FqName
import names.Name

open class JavaPackageFragmentProvider(private val lookupTracker: LookupTracker = LookupTracker.DoNothing) :
    PackageFragmentProvider {
    fun fragments(fqName: FqName): List<Fragment> = listOf(Fragment(fqName))

    override fun getPackageFragments(fqName: FqName): List<PackageFragmentMarker> = fragments(fqName)

    inner class Fragment(override val fqName: FqName) : PackageFragmentMarker {
        /** The descriptor of a top-level class of this package; null for classes of other packages. */
        fun findClassifierByJavaClass(javaClass: JavaClass): ClassDescriptorImpl? {
            val klass = javaClass.klass
            if (klass.declaringClass != null || klass.packageName != fqName.asString()) return null
            return describe(klass, this)
        }
    }

    private fun describe(klass: Class<*>, container: DeclarationDescriptor): ClassDescriptorImpl? =
        if (klass.isAnonymousClass || klass.isLocalClass) null
        else ClassDescriptorImpl(Name(klass.simpleName), container, lookupTracker) { owner, name ->
            klass.declaredClasses.firstOrNull { it.simpleName == name.asString() }?.let { describe(it, owner) }
        }
}
