// The tracking SDK's public entry: registers modules and builds the events of a category. A category is
// the module's id when it is a number, else a fixed id made from its name. Uncaught exceptions go to every
// registered module's filter before the previous handler.
package trackapi

import tracker.TrackObjs
import tracksdk.TrackModule
import java.util.concurrent.CopyOnWriteArrayList

object TrackApi {
    private val modules = CopyOnWriteArrayList<TrackModule>()

    @JvmStatic
    @Synchronized
    fun register(module: TrackModule) {
        if (modules.isEmpty()) {
            val previous = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
                if (modules.none { it.filter(thread, throwable) }) previous?.uncaughtException(thread, throwable)
            }
        }
        modules.addIfAbsent(module)
    }

    private fun moduleId(category: String) = category.toLongOrNull() ?: (category.hashCode().toLong() and 0xFFFFFFFFL)

    class EventBuilder private constructor() {
        companion object {
            @JvmStatic
            fun create(category: String, eventName: String) = TrackObjs.Accumulate(moduleId(category), category, eventName)
        }
    }

    class DurationBuilder private constructor() {
        companion object {
            @JvmStatic
            fun create(category: String, eventName: String) = TrackObjs.Duration(moduleId(category), category, eventName)
        }
    }
}
