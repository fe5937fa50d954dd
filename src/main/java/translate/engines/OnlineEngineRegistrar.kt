/*
 * Registers the online EngineFactory in ClassRegistry under the OnlineEngineImpl key; Java can
 * call it statically.
 */
package translate.engines

import app.registry.ClassRegistry
import com.coloros.translate.engine.online.EngineFactory

object OnlineEngineRegistrar {
    @JvmStatic
    fun register() {
        ClassRegistry.registerClass("OnlineEngineImpl", EngineFactory::class.java)
    }
}
