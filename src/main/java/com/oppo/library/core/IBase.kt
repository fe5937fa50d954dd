/*
 * Groups the contracts shared by the library's components: lifecycle with start, stop, pause and a
 * STATE, typed read and write, byte receivers, error callbacks and release.
 */
package com.oppo.library.core

import com.oppo.library.exception.ErrorInfo

interface IBase {

    interface IError {
        fun onError(error: ErrorInfo)
    }

    interface IReadData<T> {
        fun dataRead(): T?
    }

    interface IActionBase : IRelease {
        fun start()

        fun stop()
        fun getState(): STATE
    }

    interface IWriteData<T> {
        fun dataWrite(d: T)
    }

    interface IReceiverByte {
        fun onReceiveByte(byteArray: ByteArray, offset: Int, length: Int)
    }

    interface IComponent<V> : IRelease {
        fun initComponent()
        /**
         * Takes one piece of data and returns the processed result of the same type.
         */
        fun doComponent(data: V) : V
        fun stopComponent()
    }

    interface IByteComponent : IComponent<ByteArray> {
        /**
         * Defaults to 320 bytes unless an implementation overrides it.
         */
        fun bufferedSize(): Int {
            return 320
        }
    }

    interface IRelease {
        fun release()
    }

    interface IActionRead<T> : IActionBase, IReadData<T>

    interface IActionReadObj<T> : IActionRead<T>, IPause {

    }

    interface IPause {
        fun pause()
        fun resume()
    }

    interface IEngine{
        fun clearInQueue()
        fun clearOutQueue()
    }

    interface IPrepare{
        fun prepareStart()
    }

    /**
     * CODE gives each state a fixed integer: stop 1, pause 2, start 3.
     */
    enum class STATE(val CODE: Int) {
        STATE_STOP(1),
        STATE_PAUSE(2),
        STATE_START(3)
    }

}
