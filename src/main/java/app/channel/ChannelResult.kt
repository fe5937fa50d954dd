package app.channel

/**
 * This is a value class that is used to represent the result of operations that could be closed,
 * reporting a [Closed] instance in case of close.
 */
@JvmInline
public value class ChannelResult<out T>(private val holder: Any?) {

    override fun toString(): String =
        when(holder) {
            is Closed -> holder.toString() // Closed
            else -> "Value($holder)" // Success
        }


    /**
     * The operation failed because the channel was closed normally or with a cause.
     */
    public class Closed(
        /**
         * The cause of close, or `null` if the channel was closed normally.
         */
        public val cause: Throwable?
    ) {
        /**
         * Equal when the causes are equal, so two normal closes with a null cause are equal.
         */
        override fun equals(other: Any?): Boolean = other is Closed && cause == other.cause

        /**
         * A null cause hashes to 0 through Kotlin's nullable hashCode, which stays consistent with
         * equals.
         */
        override fun hashCode(): Int = cause.hashCode()

        override fun toString(): String = "Closed($cause)"
    }

    companion object
}
