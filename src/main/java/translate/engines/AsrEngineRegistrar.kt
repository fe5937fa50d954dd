/*
 * Registers AsrEngineFactoryImpl in ClassRegistry under the AsrEngineImpl key; Java can call it
 * statically.
 */
package translate.engines

import app.asr.AsrEngineFactoryImpl
import app.registry.ClassRegistry

object AsrEngineRegistrar {
    @JvmStatic
    fun register() {
        ClassRegistry.registerClass("AsrEngineImpl", AsrEngineFactoryImpl::class.java)
    }
}
