/*
 * Registers three classes by key and checks that InstanceFactory gives one instance per key. A
 * @Singleton static method serves as the factory when present. Otherwise a no-argument constructor
 * is used, and null comes back when neither exists.
 */
package app.registry;

import static org.junit.Assert.*;

import app.annotation.Singleton;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InstanceFactoryTest {
    public static class Shared {
        static final Shared INSTANCE = new Shared();
        /**
         * Counts calls to get(), so the test can show the factory method ran only once across two
         * requests.
         */
        static int calls;

        private Shared() {
        }

        @Singleton
        public static Shared get() {
            calls++;
            return INSTANCE;
        }
    }

    public static class Plain {
    }

    public static class NoDefault {
        public NoDefault(int x) {
        }
    }

    @Test
    public void registeredClassesGiveInstancesCreatedOnce() {
        ClassRegistry.registerClass("SharedImpl", Shared.class);
        ClassRegistry.registerClass("PlainImpl", Plain.class);
        ClassRegistry.registerClass("NoDefaultImpl", NoDefault.class);

        Class<?> shared = ClassRegistry.findClass("SharedImpl");
        assertSame(Shared.class, shared);
        assertSame(Shared.INSTANCE, InstanceFactory.getInstance("SharedImpl", shared));
        assertSame(Shared.INSTANCE, InstanceFactory.getInstance("SharedImpl", shared));
        assertEquals(1, Shared.calls);

        Object plain = InstanceFactory.getInstance("PlainImpl", ClassRegistry.findClass("PlainImpl"));
        assertTrue(plain instanceof Plain);
        // Passing Plain.class directly still returns the first cached instance for the key.
        assertSame(plain, InstanceFactory.getInstance("PlainImpl", Plain.class));

        // NoDefault has only an int constructor, so no instance can be made and null comes back.
        assertNull(InstanceFactory.getInstance("NoDefaultImpl", ClassRegistry.findClass("NoDefaultImpl")));
        assertNull(ClassRegistry.findClass("Unknown"));
    }
}
