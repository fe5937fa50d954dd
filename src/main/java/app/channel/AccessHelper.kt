@file:JvmName("AccessHelper")

package app.channel

/** Waits for one element of [receiver]; behind FlowUtilsKt.awaitCollect. */
suspend fun <E> awaitCollect(receiver: SuspendReceiver<E>): E = receiver.receive()
