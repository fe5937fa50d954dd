/*
 * Wraps a component and forwards calls only while enabled. isEnable is copied into enabled at
 * initComponent, so changing it takes effect at the next init. While disabled, doComponent returns
 * its input untouched.
 */
package com.oppo.library.component

import com.oppo.library.core.IBase

class EnableComponent<C, T : IBase.IComponent<C>>(val obj: T, var isEnable: Boolean = false) : IBase.IComponent<C>,
    IBase.IPause {
    private var enabled = false
    override fun doComponent(arg: C): C {
        if (!enabled) return arg
        return obj.doComponent(arg)
    }

    override fun initComponent() {
        enabled = isEnable
        if (!enabled) return else obj.initComponent()
    }

    /**
     * Forwarded regardless of enabled, so the wrapped component is released even if it was never
     * initialized.
     */
    override fun release() = obj.release()

    override fun stopComponent() {
        if (!enabled) return
        obj.stopComponent()
    }

    override fun pause() {
        if (!enabled) return
        if (obj is IBase.IPause) obj.pause()
    }

    override fun resume() {
        if (!enabled) return
        if (obj is IBase.IPause) obj.resume()
    }
}
