/*
 * Checks how ClassResolver turns a JavaClass into a class descriptor, by the class's origin.
 * Binary classes resolve by package and name, with a nested class named through its outer class;
 * an anonymous class gives null. Source classes come only from the JavaResolverCache passed to the
 * resolver.
 */
package resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import annotation.values.JavaResolverCache;
import descriptors.ClassDescriptorImpl;
import descriptors.JavaPackageFragmentProvider;
import javastructure.JavaClass;
import javastructure.JavaClassOrigin;
import names.FqName;

public class ClassResolverTest {
    static class Outer {
        static class Inner {
        }
    }

    @Test
    public void resolvesSourceClassesFromTheCacheNestedOnesThroughTheOuterClassAndOthersByPackage() {
        JavaResolverCache cache = new JavaResolverCache();
        ClassResolver resolver = new ClassResolver(new JavaPackageFragmentProvider(), cache);

        ClassDescriptorImpl string = resolver.resolveClass(new JavaClass(String.class, JavaClassOrigin.BINARY));
        assertEquals("java.lang.String", string.toString());
        ClassDescriptorImpl inner = resolver.resolveClass(new JavaClass(Outer.Inner.class, JavaClassOrigin.BINARY));
        assertEquals("resolver.ClassResolverTest.Outer.Inner", inner.toString());
        assertNull(resolver.resolveClass(new JavaClass(new Object() {}.getClass(), JavaClassOrigin.BINARY)));

        // A source class gives null, though the class is loaded, until it is recorded in the cache
        // under its FqName. After that, the same instance comes back. Here that is String's
        // descriptor, which shows the lookup goes by name alone.
        assertNull(resolver.resolveClass(new JavaClass(ClassResolverTest.class, JavaClassOrigin.SOURCE)));
        cache.recordClass(new FqName("resolver.ClassResolverTest"), string);
        assertSame(string, resolver.resolveClass(new JavaClass(ClassResolverTest.class, JavaClassOrigin.SOURCE)));
    }
}
