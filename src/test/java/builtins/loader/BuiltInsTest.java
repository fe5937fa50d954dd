/*
 * Checks three things about built-in class descriptors. They load through the loader that
 * BuiltInsLoader's companion resolves, and one shared default instance answers lookups by fully
 * qualified name. The allow-list filter passes only top-level classes whose own name is listed.
 */
package builtins.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import app.lookup.NoLookupLocation;
import descriptors.ClassDescriptor;
import names.FqName;
import names.FqNameUnsafe;
import names.Name;
import descriptors.ClassDescriptorImpl;

public class BuiltInsTest {
    @Test
    public void builtInsLoadThroughTheRegisteredLoaderAndOnlyListedTopLevelClassesAreAllowed() {
        // The companion's instance must be BuiltInsLoaderImpl and no other loader.
        assertEquals(BuiltInsLoaderImpl.class, BuiltInsLoader.Companion.getInstance().getClass());
        DefaultBuiltIns builtIns = DefaultBuiltIns.getDefaultInstance();
        assertSame(builtIns, DefaultBuiltIns.getDefaultInstance());

        ClassDescriptor list = builtIns.getBuiltInClassByFqName(new FqName("kotlin.collections.List"));
        ClassDescriptorImpl map = (ClassDescriptorImpl) builtIns.getBuiltInClassByFqName(new FqName("kotlin.collections.Map"));
        // Map.Entry is nested, so it is found by simple name through Map's inner-class scope, not
        // by a fully qualified lookup.
        ClassDescriptor entry = (ClassDescriptor) map.getUnsubstitutedInnerClassesScope().getContributedClassifier(new Name("Entry"), NoLookupLocation.FROM_JAVA_LOADER);
        ClassDescriptor unit = builtIns.getBuiltInClassByFqName(new FqName("kotlin.Unit"));
        assertEquals("kotlin.collections.Map.Entry", entry.toString());
        assertNull(builtIns.getBuiltInClassByFqName(new FqName("kotlin.collections.NoSuchClass")));
        // A name outside the kotlin packages gives null, just as an unknown kotlin name does.
        assertNull(builtIns.getBuiltInClassByFqName(new FqName("java.util.List")));
        // An instance built with false yields no kotlin.Unit, unlike the default instance.
        assertNull(new DefaultBuiltIns(false).getBuiltInClassByFqName(new FqName("kotlin.Unit")));

        AllowedBuiltIns allowed = new AllowedBuiltIns(List.of(
                new FqNameUnsafe("kotlin.collections.List"), new FqNameUnsafe("kotlin.collections.Map.Entry")));
        assertTrue(BuiltInsFilterKt.isAllowedBuiltIn(allowed, list));
        // Map.Entry is in the list under its nested name, yet the filter still rejects its
        // descriptor; only the top-level List passes, and Unit is not listed.
        assertFalse(BuiltInsFilterKt.isAllowedBuiltIn(allowed, entry));
        assertFalse(BuiltInsFilterKt.isAllowedBuiltIn(allowed, unit));
    }
}
