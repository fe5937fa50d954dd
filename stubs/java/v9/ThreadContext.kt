// Stand-in for obfuscated kotlinx.coroutines internals (package v9): install the context's
// ThreadContextElements on the current thread (c) and restore what was there before (a).
package v9

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.c(countOrElement: Any?): Any? =
    fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
        if (element is ThreadContextElement<*>) {
            val e = element as ThreadContextElement<Any?>
            states.add(e to e.updateThreadContext(this))
        }
        states
    }

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.a(oldState: Any?) {
    (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed().forEach { (e, state) ->
        e.restoreThreadContext(this, state)
    }
}
