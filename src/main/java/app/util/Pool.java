package app.util;

/**
 * A pool of reusable objects.
 */
public interface Pool<T> {

    /**
     * @return a pooled object, or null when the pool is empty.
     */
    T acquire();

    /**
     * @return true if the object was taken back into the pool.
     */
    boolean release(T instance);
}
