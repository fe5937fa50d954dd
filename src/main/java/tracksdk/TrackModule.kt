// The tracking SDK's public module type: what a module registered through trackapi.TrackApi tells the SDK.
package tracksdk

import screen.ScreenProperties

interface TrackModule {
    fun getKvProperties(): ScreenProperties

    fun getModuleVersion(): String

    /** Sees each uncaught exception; true when the module has taken it. */
    fun filter(thread: Thread?, throwable: Throwable?): Boolean
}
