/*
 * Lazily builds one instance from the factory and hands it out until it is released. Access is
 * synchronized on the wrapper.
 */
package com.oppo.library.core

import com.oppo.library.util.LogUtils

/**
 * 单例模式包装类
 */
open class SingleInstanceImp<T : IBase.IRelease>(private val factory: () -> T) : IBase.IRelease {
    private var instance: T? = null

    @Synchronized
    fun create(): T {
        if (instance == null)
            instance = factory()
        return instance!!
    }

    @Synchronized
    override fun release() {
        instance?.release()
        releaseInstance()
    }

    @Synchronized
    fun releaseInstance() {
        // Drops the reference without calling release, so the next create builds a new instance.
        LogUtils.e(instance, "releaseInstance")
        instance = null
    }
}
