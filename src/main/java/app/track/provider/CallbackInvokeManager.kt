package app.track.provider

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Callbacks waiting for a provider's reply, by the id that travels as "callbackID" and comes back
 * in the reply uri. Ids are unique in the process, so the observers of several clients never fire
 * each other's callbacks; a callback is removed when it is fetched.
 */
@Suppress("UNCHECKED_CAST")
class CallbackInvokeManager {
    companion object {
        private val nextId = AtomicInteger()
    }

    private val callbacks = ConcurrentHashMap<Int, Any>()

    private fun add(callback: Any?): Int = nextId.incrementAndGet().also { id -> callback?.let { callbacks[id] = it } }

    fun addAction(action: (() -> Unit)?): Int = add(action)

    fun <T> addCallback(callback: ((T) -> Unit)?): Int = add(callback)

    fun register(callback: ((Int) -> Unit)?): Int = add(callback)

    fun getAction(id: Int): (() -> Unit)? = callbacks.remove(id) as? () -> Unit

    fun getCallback(id: Int): ((Any?) -> Unit)? = callbacks.remove(id) as? (Any?) -> Unit

    /** An unknown (null) result reaches the Int callback as 0. */
    fun getIntCallback(id: Int): ((Int?) -> Unit)? =
        (callbacks.remove(id) as? (Int) -> Unit)?.let { callback -> { value: Int? -> callback(value ?: 0) } }

    /** An action as it is, a callback with the given result (0 unless one is named). */
    fun getVoidCallback(id: Int, result: Any? = 0): (() -> Unit)? = when (val callback = callbacks.remove(id)) {
        is Function0<*> -> { -> callback() }
        is Function1<*, *> -> { -> (callback as (Any?) -> Unit)(result) }
        else -> null
    }
}
