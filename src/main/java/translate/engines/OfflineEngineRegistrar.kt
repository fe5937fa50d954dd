/*
 * Registers OfflineEngine in ClassRegistry under the OfflineEngineImpl key; Java can call it
 * statically.
 */
package translate.engines

import app.offline.OfflineEngine
import app.registry.ClassRegistry

object OfflineEngineRegistrar {
    @JvmStatic
    fun register() {
        ClassRegistry.registerClass("OfflineEngineImpl", OfflineEngine::class.java)
    }
}
