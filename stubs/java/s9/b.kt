// Stand-in for obfuscated kotlinx.coroutines internals (package s9): resume a continuation
// cancellably. Hands on to kotlinx.coroutines' own resumeCancellableWith.
package s9

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation

@OptIn(InternalCoroutinesApi::class)
fun <T> Continuation<T>.b(result: Result<T>) = resumeCancellableWith(result)
