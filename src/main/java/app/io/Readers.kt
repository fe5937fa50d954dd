/*
 * Line-reading helpers; forEachLine wraps unbuffered readers first and closes the reader through
 * use when done.
 */
package app.io

import java.io.BufferedReader
import java.io.Reader

fun Reader.forEachLine(action: (line: String) -> Unit): Unit =
    (if (this is BufferedReader) this else BufferedReader(this, DEFAULT_BUFFER_SIZE)).use { it.lineSequence().forEach(action) }

fun BufferedReader.lineSequence(): Sequence<String> = LineSequence(this).constrainOnce()
