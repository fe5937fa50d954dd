/*
 * Abstract generic base whose constructor allocates a thread-local and a fair lock but keeps
 * neither.
 */
package app.concurrent;

import java.util.concurrent.locks.ReentrantLock;

public abstract class ThreadSafeHolder<T> {

    public ThreadSafeHolder() {
        // 创建的对象不被保留
        new ThreadLocal<>();
        new ReentrantLock(true);
    }

}
