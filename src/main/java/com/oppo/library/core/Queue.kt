package com.oppo.library.core

import com.oppo.library.util.LogUtils
import java.util.LinkedList
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Bounded blocking queue of at most cacheMax items. One lock and condition serve both producers
 * and consumers, and a separate monitor holds them while paused, before they take the lock.
 */
open class Queue<T>(val cacheMax: Int) {

    private val queue = LinkedList<T>()
    private val syncPause = Object()
    private var isLog: Boolean = false
    private val syncLock = ReentrantLock()
    private val syncCondition: Condition = syncLock.newCondition()


    var isExit: Boolean = false
        private set
    var isPause: Boolean = false
        private set

    var initCount: Int = 0
        private set

    private fun printlnLog(s: String) {
        if (isLog)
            LogUtils.e(s)
    }

    /**
     * 清除队列
     */
    open fun clear() {
        syncLock.withLock {
            printlnLog("queue clear")
            queue.clear()
        }
    }

    /**
     * 退出线程队列接口
     */
    fun exit() {
        // Set before waking the waiters, so they see the exit and stop waiting.
        isExit = true
        synchronized(syncPause) {
            syncPause.notifyAll()
        }
        syncLock.withLock {
            syncCondition.signalAll()
        }
    }

    /**
     * 从队列中取数据，
     * 阻塞 默认为取出数据之后删除数据
     * @return 队列数据 泛型装的对象
     */
    fun get(): T? = get(true)

    /**
     * 初始化队列
     * 将原有的队列数据清空
     */
    fun init() {
        // Counts re-initialisations, clears the data, and leaves the pause and exit states.
        initCount++
        clear()
        isPause = false
        isExit = false
    }

    /**
     * Drops the oldest items until at most size remain, and returns true if any were removed. The
     * size is checked again under the lock.
     */
    fun keepSize(size: Int): Boolean {
        val over = this.size() - size
        if (over > 0) {
            syncLock.withLock {
                val over = this.size() - size
                if (over > 0) {
                    for (i in 0 until over)
                        queue.removeFirst()
                    return true
                }
            }
        }
        return false
    }


    fun lockWait() {
        syncLock.withLock {
            try {
                syncCondition.await()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 暂停队列投放数据（生产）
     */
    fun pause() {
        if (!isPause) {
            synchronized(syncPause) {
                isPause = true
            }
        }
    }

    /**
     * 存放数据到队列中
     * 阻塞 默认填装到队尾
     */
    fun put(b: T) = put(b, true)

    /**
     * 从指定索引中删除数据
     */
    fun remove(index: Int): T? {
        if (index > -1 && queue.size > index) {
            syncLock.withLock {
                if (index > -1 && queue.size > index)
                    return queue.removeAt(index)
            }
        }
        return null
    }

    /**
     * 继续队列投放数据（生产）
     */
    fun resume() {
        if (isPause) {
            synchronized(syncPause) {
                isPause = false
                syncPause.notifyAll()
            }
        }
    }

    /**
     * 获取当前队列长度
     */
    fun size(): Int {
        return queue.size
    }

    /**
     * 从队列中取数据，
     * 阻塞 是否为取出数据之后删除数据
     * @param isRemove 是否移除队列头数据
     * @return 队列数据 泛型装的对象
     */
    fun get(isRemove: Boolean): T? {
        // Waits at most once for data. Returns null if the queue is still empty after waking, for
        // example after exit. An interrupt restarts the call.
        // While paused, blocks until resume or exit notifies syncPause, without holding syncLock.
        if (isPause) {
            synchronized(syncPause) {
                if (isPause) {
                    syncPause.wait()
                }
            }
        }
        syncLock.withLock {
            var obj: T? = null
            if (queue.size <= 0 && !isExit) {
                try {
                    syncCondition.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                    return get(isRemove)
                }

            }
            if (queue.size > 0) {
                obj = queue.first
                if (isRemove) queue.remove(obj)
            }
            // Wakes one waiter, such as a producer held by a full queue.
            syncCondition.signal()
            return obj

        }
    }

    /**
     * 存放数据到队列中
     * 阻塞 是否填装到队尾，当 false 时不填装
     */
    fun put(b: T, isPut: Boolean) {
        // When full, waits once for space. After exit, or when isPut is false, the item is not
        // added and only a waiter is signalled. A pause is waited out before taking syncLock.
        if (isPause) {
            synchronized(syncPause) {
                if (isPause)
                    syncPause.wait()
            }
        }
        syncLock.withLock {
            if (queue.size >= cacheMax)
                try {
                    syncCondition.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            if (!isExit && isPut)
                queue.add(b)
            syncCondition.signal()
        }
    }


    /**
     * 删除队列中的特定数据
     * 阻塞
     * @param t 需要删除的
     */
    fun remove(t: T?): Boolean {
        if (t == null) return false
        syncLock.withLock {
            return queue.remove(t)
        }
    }
}
