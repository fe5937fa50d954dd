/*
 * Makes sure a wrapped component is initialized once until it is released. status is -1 when never
 * initialized or released, 0 after a successful init and 1 after a stop. doComponent forwards only
 * in state 0. Init from state 1 initializes again, and release resets from state 0 or 1.
 */
package com.oppo.library.component

import com.oppo.library.core.IBase

class SingleInitComponent<C, T : IBase.IComponent<C>>(val obj: T) : IBase.IComponent<C> {

    private var status = -1
    override fun doComponent(arg: C): C {
        if (status != INDEX_SUCCESS) return arg
        return obj.doComponent(arg)
    }

    override fun initComponent() {
        if (status == INDEX_SUCCESS) return
        // status changes only after this returns, so an init that throws leaves the state as it
        // was and the next call retries.
        obj.initComponent()
        status = INDEX_SUCCESS
    }

    override fun release() {
        if (status == -1) return
        status = -1
        obj.release()
    }

    override fun stopComponent() {
        if (status != INDEX_SUCCESS) return
        status = INDEX_STOP
        obj.stopComponent()
    }

    companion object {
        private const val INDEX_STOP = 1
        private const val INDEX_SUCCESS = 0
    }
}
