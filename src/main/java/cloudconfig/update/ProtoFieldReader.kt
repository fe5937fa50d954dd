package cloudconfig.update

import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.Buffer
import okio.ByteString

/**
 * Reads the fields of one message, handing each known tag to the message's handler. Unknown
 * fields are written into the buffer of the message being read (messages nest, so each thread
 * keeps a stack) and returned as its unknown-field bytes.
 */
internal object ProtoFieldReader {
    private val writers = ThreadLocal.withInitial { ArrayDeque<ProtoWriter>() }

    fun decodeFields(reader: ProtoReader, handler: (tag: Int) -> Unit): ByteString {
        val token = reader.beginMessage()
        val buffer = Buffer()
        val stack = writers.get()
        stack.addLast(ProtoWriter(buffer))
        try {
            while (true) {
                val tag = reader.nextTag()
                if (tag == -1) break
                handler(tag)
            }
        } finally {
            stack.removeLast()
        }
        reader.endMessage(token)
        return buffer.readByteString()
    }

    @Suppress("UNCHECKED_CAST")
    fun skipUnknownField(reader: ProtoReader, tag: Int) {
        val adapter = reader.peekFieldEncoding().rawProtoAdapter() as ProtoAdapter<Any>
        val value = adapter.decode(reader)
        writers.get().lastOrNull()?.let { adapter.encodeWithTag(it, tag, value) }
    }

    fun forEachTag(reader: ProtoReader, handler: (tag: Int) -> Unit): ByteString =
        decodeFields(reader, handler)

    fun readUnknownField(reader: ProtoReader, tag: Int) = skipUnknownField(reader, tag)
}
