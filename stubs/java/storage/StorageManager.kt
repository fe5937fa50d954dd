// Stand-in (outside code): the descriptor framework's storage manager, which makes lazily computed values,
// and ModuleName, its lock-based implementation.
package storage

import kotlin.reflect.KProperty

interface StorageManager {
    fun <T : Any> createLazyValue(computable: () -> T): NotNullLazyValue<T>
}

interface NotNullLazyValue<out T : Any> : () -> T

operator fun <T : Any> NotNullLazyValue<T>.getValue(thisRef: Any?, property: KProperty<*>): T = invoke()

/** Computes each value once, under one lock shared by all values of this manager. */
class ModuleName(private val debugName: String) : StorageManager {
    override fun <T : Any> createLazyValue(computable: () -> T): NotNullLazyValue<T> {
        val value = lazy(this, computable)
        return object : NotNullLazyValue<T> {
            override fun invoke(): T = value.value
        }
    }

    override fun toString(): String = debugName
}
