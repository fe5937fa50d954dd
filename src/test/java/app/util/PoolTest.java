/*
 * Checks that both pool classes follow one contract and that the Preconditions helpers hand back
 * valid values and throw on bad ones. Each pool is built with capacity 2 and goes through the same
 * steps: an empty acquire, releases up to capacity, then acquires that return objects in reverse
 * order of release.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class PoolTest {
    @Test
    public void poolsHandBackReleasedObjectsLastInFirstOut() {
        for (ObjectPool<Object> pool : new ObjectPool[] {new ObjectPool<>(2), new SynchronizedObjectPool<>(2)}) {
            Object a = new Object();
            Object b = new Object();
            assertNull(pool.acquire());
            assertTrue(pool.release(a));
            // Releasing an object that is already held in the pool throws, so the same instance is
            // never stored twice.
            assertThrows(IllegalStateException.class, () -> pool.release(a));
            assertTrue(pool.release(b));
            // With a and b stored, the capacity of 2 is reached, so a third distinct object is
            // refused and release returns false.
            assertFalse(pool.release(new Object()));
            // b was released last, so it comes out first; a follows, and after that the pool is
            // empty again.
            assertSame(b, pool.acquire());
            assertSame(a, pool.acquire());
            assertNull(pool.acquire());
        }
        assertThrows(IllegalArgumentException.class, () -> new ObjectPool<>(0));
    }

    @Test
    public void preconditionsPassValuesAndRejectBadOnes() {
        Preconditions.checkArgument(true);
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkArgument(false));
        assertEquals("size", assertThrows(IllegalArgumentException.class,
                () -> Preconditions.checkArgument(false, "size")).getMessage());
        // On success the helper returns its argument unchanged, and zero counts as non-negative.
        assertEquals(0, Preconditions.checkNonNegative(0));
        assertThrows(IllegalArgumentException.class, () -> Preconditions.checkNonNegative(-1));
        assertEquals("x", Preconditions.checkNotNull("x"));
        assertThrows(NullPointerException.class, () -> Preconditions.checkNotNull(null));
        assertEquals("name", assertThrows(NullPointerException.class,
                () -> Preconditions.checkNotNull(null, "name")).getMessage());
    }
}
