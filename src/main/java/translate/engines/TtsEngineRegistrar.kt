/*
 * Registers TtsEngineFactory in ClassRegistry under the TtsEngineImpl key; Java can call it
 * statically.
 */
package translate.engines

import app.registry.ClassRegistry
import com.coloros.translate.engine.tts.TtsEngineFactory

object TtsEngineRegistrar {
    @JvmStatic
    fun register() {
        ClassRegistry.registerClass("TtsEngineImpl", TtsEngineFactory::class.java)
    }
}
