// Stand-in for kotlinx.coroutines' internal updateThreadContext/restoreThreadContext (not reachable from outside
// kotlinx): install the context's ThreadContextElements on the current thread and restore what was there before.
package threadcontext

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.updateThreadContext(countOrElement: Any?): Any? =
    fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
        if (element is ThreadContextElement<*>) {
            val e = element as ThreadContextElement<Any?>
            states.add(e to e.updateThreadContext(this))
        }
        states
    }

@Suppress("UNCHECKED_CAST")
fun CoroutineContext.restoreThreadContext(oldState: Any?) {
    (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed().forEach { (e, state) ->
        e.restoreThreadContext(this, state)
    }
}
