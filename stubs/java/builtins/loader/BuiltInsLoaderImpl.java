// Stand-in (outside code): the BuiltInsLoader registered in META-INF/services. Its package fragments hand on
// to kotlin-reflect, which reads the Kotlin built-in classes from the standard library's metadata.
package builtins.loader;

import java.util.Collections;
import java.util.List;

import app.lookup.LookupTracker;
import descriptors.DeclarationDescriptor;
import descriptors.ModuleDescriptor;
import descriptors.PackageFragmentMarker;
import descriptors.PackageFragmentProvider;
import deserialization.AdditionalClassPartsProvider;
import deserialization.ClassDescriptorFactory;
import deserialization.PlatformDependentDeclarationFilter;
import kotlin.reflect.jvm.internal.impl.builtins.DefaultBuiltIns;
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.PackageViewDescriptor;
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ModuleDescriptorImpl;
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation;
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope;
import names.FqName;
import names.Name;
import descriptors.ClassDescriptorImpl;
import storage.NotNullLazyValue;
import storage.StorageManager;

public class BuiltInsLoaderImpl implements BuiltInsLoader {
    @Override
    public PackageFragmentProvider createBuiltIns(StorageManager storageManager, ModuleDescriptor moduleDescriptor,
            Iterable<? extends ClassDescriptorFactory> classDescriptorFactories,
            PlatformDependentDeclarationFilter platformDependentDeclarationFilter,
            AdditionalClassPartsProvider additionalClassPartsProvider, boolean isDefaultPackage) {
        NotNullLazyValue<ModuleDescriptorImpl> module =
                storageManager.createLazyValue(() -> DefaultBuiltIns.Companion.getInstance().getBuiltInsModule());
        return fqName -> {
            PackageViewDescriptor view = module.invoke()
                    .getPackage(new kotlin.reflect.jvm.internal.impl.name.FqName(fqName.asString()));
            return view.isEmpty() ? Collections.<PackageFragmentMarker>emptyList()
                    : List.<PackageFragmentMarker>of(new BuiltInsPackageFragment(fqName, view));
        };
    }

    static ClassDescriptorImpl classIn(MemberScope scope, Name name, DeclarationDescriptor container) {
        Object found = scope.getContributedClassifier(
                kotlin.reflect.jvm.internal.impl.name.Name.identifier(name.asString()), NoLookupLocation.FROM_BUILTINS);
        if (!(found instanceof ClassDescriptor)) return null;
        MemberScope inner = ((ClassDescriptor) found).getUnsubstitutedInnerClassesScope();
        return new ClassDescriptorImpl(name, container, LookupTracker.DoNothing.INSTANCE, (owner, n) -> classIn(inner, n, owner));
    }
}

class BuiltInsPackageFragment implements BuiltInsMarker {
    private final FqName fqName;
    private final PackageViewDescriptor view;

    BuiltInsPackageFragment(FqName fqName, PackageViewDescriptor view) {
        this.fqName = fqName;
        this.view = view;
    }

    @Override
    public FqName getFqName() {
        return fqName;
    }

    ClassDescriptorImpl getContributedClass(Name name) {
        return BuiltInsLoaderImpl.classIn(view.getMemberScope(), name, this);
    }
}
