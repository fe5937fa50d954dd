/*
 * Receiving side of a channel; receive may suspend.
 */
package app.channel

public interface SuspendReceiver<out E> {

    suspend fun receive(): E

}
