package app.callback

import kotlin.coroutines.Continuation

/** Receives the value or the failure of a suspending call made from Java. */
interface ResultCallback<in T> : Continuation<T>
