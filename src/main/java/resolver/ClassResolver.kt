package resolver

import a8.f_2
import e8.c0_2
import o7.e_2
import app.lookup.d_2
import annotation.values.g_2

internal class ClassResolver(
    val packageFragmentProvider: f_2,
    private val javaResolverCache: g_2
) {

    fun resolveClass(javaClass: e8.g_2): e_2? {
        val fqName = javaClass.e()
        if (fqName != null && javaClass.C() == c0_2.SOURCE) {
            return javaResolverCache.b(fqName)
        }

        val outerClass = javaClass.o()
        if (outerClass != null) {
            return resolveClass(outerClass)?.m0()
                ?.e(javaClass.getName(), d_2.FROM_JAVA_LOADER) as? e_2
        }

        if (fqName == null) {
            return null
        }

        val parent = fqName.e()
        return packageFragmentProvider.a(parent).firstOrNull()?.J0(javaClass)
    }

}
