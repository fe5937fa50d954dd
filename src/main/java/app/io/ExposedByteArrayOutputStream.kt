/*
 * Exposes the live backing array; only the first size bytes hold written data.
 */
package app.io

import java.io.ByteArrayOutputStream

class ExposedByteArrayOutputStream(size: Int): ByteArrayOutputStream(size) {
    val buffer: ByteArray get() = buf
}
