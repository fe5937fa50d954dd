// Stand-in (outside code): the descriptor framework's built-ins base, which loads the built-in package
// fragments through BuiltInsLoader.
package builtins.loader

import descriptors.ClassDescriptor
import descriptors.ModuleDescriptor
import descriptors.PackageFragmentProvider
import deserialization.AdditionalClassPartsProvider
import deserialization.PlatformDependentDeclarationFilter
import names.FqName
import storage.StorageManager

abstract class AccessHelper(private val storageManager: StorageManager) {
    private var packageFragmentProvider: PackageFragmentProvider? = null

    protected fun initializeBuiltIns(isFallback: Boolean) {
        packageFragmentProvider = BuiltInsLoader.getInstance().createBuiltIns(
            storageManager, object : ModuleDescriptor {}, emptyList(), PlatformDependentDeclarationFilter.All,
            AdditionalClassPartsProvider.None, isFallback
        )
    }

    /** Null before the built-ins are initialized or when no built-in class has this name. */
    fun getBuiltInClassByFqName(fqName: FqName): ClassDescriptor? =
        packageFragmentProvider?.getPackageFragments(fqName.parent())
            ?.firstNotNullOfOrNull { (it as? BuiltInsPackageFragment)?.getContributedClass(fqName.shortName()) }
}
