package com.oppo.library.audio

import com.oppo.library.core.IBase

/**
 * Each read is mapped through conver; state and every lifecycle call go straight to the wrapped
 * action.
 */
class IConverActionObj<A, B>(val action: IBase.IActionReadObj<B>, val conver: (B?) -> A) :
    IBase.IActionReadObj<A>, IBase.IActionBase, IBase.IPause {
    override fun dataRead(): A {
        // conver also receives null whenever the wrapped read returns null.
        return conver(action.dataRead())
    }

    override fun getState(): IBase.STATE {
        return action.getState()
    }

    override fun pause() {
        action.pause()
    }

    override fun release() {
        action.release()
    }

    override fun resume() {
        action.resume()
    }

    override fun start() {
        action.start()
    }

    override fun stop() {
        action.stop()
    }
}
