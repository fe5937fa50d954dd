/*
 * ObjectPool whose acquire and release run one at a time, both holding the same lock object.
 */
package app.util;

public class SynchronizedObjectPool<T> extends ObjectPool<T> {

    public final Object lock = new Object();

    public SynchronizedObjectPool(int maxPoolSize) {
        super(maxPoolSize);
    }

    @Override
    public boolean release(T instance) {
        synchronized (lock) {
            // The duplicate check and the push happen under one lock, so two threads cannot
            // release into the same slot.
            return super.release(instance);
        }
    }

    @Override
    public T acquire() {
        synchronized (lock) {
            return super.acquire();
        }
    }
}
