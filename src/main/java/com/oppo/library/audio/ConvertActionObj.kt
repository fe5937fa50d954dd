package com.oppo.library.audio

import com.oppo.library.core.IBase

/**
 * Each read is mapped through convert; state and every lifecycle call go straight to the wrapped
 * action.
 */
class ConvertActionObj<A, B>(val action: IBase.IActionReadObj<B>, val convert: (B?) -> A) :
    IBase.IActionReadObj<A>, IBase.IActionBase, IBase.IPause {
    override fun dataRead(): A {
        // convert also receives null whenever the wrapped read returns null.
        return convert(action.dataRead())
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
