// Stand-in for obfuscated kotlin stdlib internals (package s6): the probe a debugger hooks when a
// coroutine is created. With no debugger attached the completion itself is used.
package s6

import kotlin.coroutines.Continuation

fun <T> a(completion: Continuation<T>): Continuation<T> = completion
