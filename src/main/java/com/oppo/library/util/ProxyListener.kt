/*
 * Wraps an object in a dynamic proxy over the interfaces its class implements, so calls on those
 * interfaces pass through one handler. Methods returning void are launched on an IO coroutine and
 * return to the caller at once. Methods with a result run on the calling thread and hand back the
 * target's value. The handler keeps the wrapped object and forwards each call to it by reflection.
 */
package com.oppo.library.util

import com.oppo.library.exception.ServerNullException
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ProxyListener private constructor() {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> proxy(t: T?): T? {
            // A null target is returned as null, and no proxy is built.
            t ?: return t

            // Only interfaces the class declares directly are listed, so the cast to T holds only
            // when T is one of those interfaces.
            return Proxy.newProxyInstance(
                t::class.java.classLoader,
                t::class.java.interfaces,
                object : InvocationHandler {
                    override fun invoke(proxy: Any?, method: Method, args: Array<out Any?>?): Any? {
                        var result: Any? = null
                        if (method.returnType == Void.TYPE) {
                            // void methods run in the background; ServerNullException is swallowed
                            GlobalScope.launch(Dispatchers.IO) {
                                try {
                                    // Reflection needs a non-null varargs array, so a missing args
                                    // array becomes an empty one.
                                    method.invoke(t, *if (null == args) {
                                        arrayOf<Any?>()
                                    } else args)
                                } catch (e: Exception) {
                                    // Reflection wraps the target's exception in its cause, so
                                    // that cause is unwrapped here; an initializer error is
                                    // unwrapped once more.
                                    var throwable = e.cause ?: e
                                    if (throwable is ExceptionInInitializerError) {
                                        throwable = throwable.exception
                                    }

                                    LogUtils.e("proxy catch ${e.message}")
                                    when (throwable) {
                                        is ServerNullException -> {

                                        }
                                        else -> {
                                            // This is rethrown inside the coroutine, so it never
                                            // reaches the caller of the proxied method.
                                            throw throwable
                                        }
                                    }
                                }

                            }
                        } else {
                            result = method.invoke(t, *if (null == args) {
                                arrayOf<Any?>()
                            } else args)
                        }
                        // Stays null for void methods, because their work is still running on the
                        // coroutine.
                        return result
                    }
                }
            ) as T
        }
    }
}
