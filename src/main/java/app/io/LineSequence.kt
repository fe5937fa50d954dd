/*
 * Adapts a BufferedReader into a lazy sequence of lines, reading one line ahead only when asked.
 */
package app.io

import java.io.BufferedReader

class LineSequence(private val reader: BufferedReader): Sequence<String> {
    override fun iterator(): Iterator<String> = object : Iterator<String> {
        var nextLine: String? = null
        var done = false
        override fun next(): String {
            if (!hasNext()) {
                throw NoSuchElementException()
            }
            val answer = nextLine
            // Clearing the held line makes the next hasNext read a fresh one.
            nextLine = null
            return answer!!
        }

        override fun hasNext(): Boolean {
            // Reads only when nothing is held, so repeated hasNext calls use up one line; done
            // stops reads after end of input.
            if (nextLine == null && !done) {
                nextLine = reader.readLine()
                if (nextLine == null) {
                    done = true
                }
            }
            return nextLine != null
        }
    }
}
