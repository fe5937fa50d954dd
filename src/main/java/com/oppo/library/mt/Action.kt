/*
 * Generic callback interface that receives one value of type T.
 */
package com.oppo.library.mt

interface Action<T> {
    fun action(value: T)
}
