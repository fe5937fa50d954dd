/*
 * Fixed-capacity stack of reusable instances: release pushes onto the top, and acquire pops the
 * most recently released one or returns null when the pool is empty. It has no locking of its own.
 */
package app.util;

public class ObjectPool<T> implements Pool<T> {

    public final Object[] pool;

    public int size;

    public ObjectPool(int maxPoolSize) {
    	if (maxPoolSize <= 0) {
    		throw new IllegalArgumentException("The max pool size must be > 0");
    	}
        pool = new Object[maxPoolSize];
    }

    @Override
    public T acquire() {
        if (size > 0) {
            final int lastPooledIndex = size - 1;
            Object instance = pool[lastPooledIndex];
            // Clearing the slot means the pool keeps no reference to an instance it has handed
            // out.
            pool[lastPooledIndex] = null;
            size--;
            return (T) instance;
        }
        return null;
    }

    @Override
    public boolean release(T instance) {
    	// Compares by identity over the occupied slots only, so each release costs time linear in
    	// size.
    	if (isInPool(instance)) {
    		throw new IllegalStateException("Already in the pool!");
    	}
        if (size < pool.length) {
            pool[size] = instance;
            size++;
            return true;
        }
        // A full pool rejects the instance, and the caller still holds it.
        return false;
    }

    public final boolean isInPool(T instance) {
        for (int i = 0; i < size; i++) {
            if (pool[i] == instance) {
                return true;
            }
        }
        return false;
    }
}
