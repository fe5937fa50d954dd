// Stand-in (outside code, obfuscated names): the package fragment provider for Java classes (f_2). Each
// fragment finds the descriptor of a Java class of its package (J0), read by reflection.
package a8

import app.lookup.LookupTracker
import descriptors.DeclarationDescriptor
import descriptors.PackageFragmentMarker
import descriptors.PackageFragmentProvider
import e8.g_2
import names.FqName
import names.Name
import o7.e_2

open class f_2(private val lookupTracker: LookupTracker = LookupTracker.DoNothing) : PackageFragmentProvider {
    fun a(fqName: FqName): List<Fragment> = listOf(Fragment(fqName))

    override fun getPackageFragments(fqName: FqName): List<PackageFragmentMarker> = a(fqName)

    inner class Fragment(override val fqName: FqName) : PackageFragmentMarker {
        /** The descriptor of a top-level class of this package; null for classes of other packages. */
        fun J0(javaClass: g_2): e_2? {
            val klass = javaClass.klass
            if (klass.declaringClass != null || klass.packageName != fqName.asString()) return null
            return describe(klass, this)
        }
    }

    private fun describe(klass: Class<*>, container: DeclarationDescriptor): e_2? =
        if (klass.isAnonymousClass || klass.isLocalClass) null
        else e_2(Name(klass.simpleName), container, lookupTracker) { owner, name ->
            klass.declaredClasses.firstOrNull { it.simpleName == name.asString() }?.let { describe(it, owner) }
        }
}
