// Stand-in for the obfuscated Okio Buffer (ka.e_2); okio.Buffer is final, so this holds one.
package ka

import okio.Buffer

class e_2 {
    internal val buffer = Buffer()

    /** readUtf8 */
    fun w0(): String = buffer.readUtf8()
}
