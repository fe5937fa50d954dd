// Stand-in for kotlin stdlib's internal probeCoroutineCreated (not reachable from outside the stdlib): the probe a
// debugger hooks when a coroutine is created. With no debugger attached the completion itself is used.
package debugprobes

import kotlin.coroutines.Continuation

fun <T> probeCoroutineCreated(completion: Continuation<T>): Continuation<T> = completion
