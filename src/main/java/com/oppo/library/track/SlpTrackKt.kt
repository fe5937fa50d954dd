/*
 * Times a block in wall-clock milliseconds and passes the elapsed time to a callback before
 * returning the block's result; the second overload adapts a callback that takes only the delay.
 */
@file:JvmName("SlpTrackKt")

package com.oppo.library.track

inline fun <T> measureTime(call: (delay: Long, T) -> Unit = { delay, instance -> }, mes: () -> T): T {
    val start = System.currentTimeMillis()
    val result = mes()
    val end = System.currentTimeMillis()
    val delay = end - start
    call(delay, result)
    return result
}

inline fun <T> measureTime(noinline call: (delay: Long) -> Unit = {}, mes: () -> T) = measureTime({ delay: Long, any: T -> call(delay) }, mes)
