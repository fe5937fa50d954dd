/*
 * Declares the contract for building a PackageFragmentProvider from storage, a module, class
 * descriptor factories, a declaration filter, extra class parts and a default-package flag. The
 * companion locates one implementation through java.util.ServiceLoader, and callers reach it
 * through getInstance, which runs the lookup on first use.
 */
package builtins.loader

import storage.StorageManager
import descriptors.ModuleDescriptor
import descriptors.PackageFragmentProvider
import deserialization.AdditionalClassPartsProvider
import deserialization.ClassDescriptorFactory
import deserialization.PlatformDependentDeclarationFilter
import java.util.ServiceLoader

public interface BuiltInsLoader {
  public fun createBuiltIns(
    storageManager: StorageManager,
    moduleDescriptor: ModuleDescriptor,
    classDescriptorFactories: Iterable<ClassDescriptorFactory>,
    platformDependentDeclarationFilter: PlatformDependentDeclarationFilter,
    additionalClassPartsProvider: AdditionalClassPartsProvider,
    isDefaultPackage: Boolean,
  ): PackageFragmentProvider

    public companion object {
    /**
     * PUBLICATION mode lets concurrent first callers each run the lookup, but only the first
     * stored value is kept. Only the first provider visible to this interface's class loader is
     * used. If none is registered, the access throws IllegalStateException.
     */
    private val instanceHolder: Lazy<BuiltInsLoader> = lazy(LazyThreadSafetyMode.PUBLICATION) {
      ServiceLoader.load(BuiltInsLoader::class.java, BuiltInsLoader::class.java.classLoader)
        .firstOrNull()
        ?: throw IllegalStateException(
          "No BuiltInsLoader implementation was found. Please ensure that the META-INF/services/ " +
              "is not stripped from your application and that the Java virtual machine is not running under a security manager"
        )
    }

    public fun getInstance(): BuiltInsLoader = instanceHolder.value
  }
}
