/*
 * Finds the descriptor for a Java class by trying three routes in order. Source classes come from
 * the resolver cache, nested classes from their resolved outer class's inner-class scope, and
 * top-level classes from the first package fragment of the parent package. The result is null
 * whenever the chosen route finds nothing.
 */
package resolver

import descriptors.JavaPackageFragmentProvider
import javastructure.JavaClass
import javastructure.JavaClassOrigin
import descriptors.ClassDescriptorImpl
import app.lookup.NoLookupLocation
import annotation.values.JavaResolverCache

internal class ClassResolver(
    val packageFragmentProvider: JavaPackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
) {

    fun resolveClass(javaClass: JavaClass): ClassDescriptorImpl? {
        val fqName = javaClass.fqName
        if (fqName != null && javaClass.origin == JavaClassOrigin.SOURCE) {
            return javaResolverCache.getClassResolvedFromSource(fqName)
        }

        val outerClass = javaClass.outerClass
        if (outerClass != null) {
            // Recursion climbs to the outermost class; a missing outer descriptor or a classifier
            // that is not a ClassDescriptorImpl gives null.
            return resolveClass(outerClass)?.getUnsubstitutedInnerClassesScope()
                ?.getContributedClassifier(javaClass.getName(), NoLookupLocation.FROM_JAVA_LOADER) as? ClassDescriptorImpl
        }

        if (fqName == null) {
            return null
        }

        val parent = fqName.parent()
        return packageFragmentProvider.fragments(parent).firstOrNull()?.findClassifierByJavaClass(javaClass)
    }

}
