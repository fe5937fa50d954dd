package resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import a8.f_2;
import annotation.values.g_2;
import e8.c0_2;
import names.FqName;
import o7.e_2;

public class ClassResolverTest {
    static class Outer {
        static class Inner {
        }
    }

    @Test
    public void resolvesSourceClassesFromTheCacheNestedOnesThroughTheOuterClassAndOthersByPackage() {
        g_2 cache = new g_2();
        ClassResolver resolver = new ClassResolver(new f_2(), cache);

        e_2 string = resolver.resolveClass(new e8.g_2(String.class, c0_2.BINARY));
        assertEquals("java.lang.String", string.toString());
        e_2 inner = resolver.resolveClass(new e8.g_2(Outer.Inner.class, c0_2.BINARY));
        assertEquals("resolver.ClassResolverTest.Outer.Inner", inner.toString());
        assertNull(resolver.resolveClass(new e8.g_2(new Object() {}.getClass(), c0_2.BINARY)));

        assertNull(resolver.resolveClass(new e8.g_2(ClassResolverTest.class, c0_2.SOURCE)));
        cache.recordClass(new FqName("resolver.ClassResolverTest"), string);
        assertSame(string, resolver.resolveClass(new e8.g_2(ClassResolverTest.class, c0_2.SOURCE)));
    }
}
