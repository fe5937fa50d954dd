/*
 * Wraps a Lock and logs its lock, tryLock and unlock calls.
 */
package com.oppo.library.mt

import com.oppo.library.util.LogUtils
import java.util.concurrent.locks.Lock

class ProxyLock(private val lock: Lock) : Lock by lock {
    /**
     * Logs before and after blocking; an unmatched first entry means a thread is still waiting.
     */
    override fun lock() {
        LogUtils.el(5, "lock")
        lock.lock()
        LogUtils.el(5, "getLock")
    }

    override fun tryLock(): Boolean {
        val tryLock = lock.tryLock()
        LogUtils.el(5,"tryLock = $tryLock")
        return  tryLock
    }

    override fun unlock() {
        LogUtils.el(5, "unLock")
        lock.unlock()
    }

}
