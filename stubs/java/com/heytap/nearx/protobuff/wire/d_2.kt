// Stand-in for the maker's obfuscated Wire ProtoAdapter (com.heytap.nearx.protobuff.wire.d_2): a real
// com.squareup.wire.ProtoAdapter whose decode/encode/encodedSize go to the obfuscated c/f/k.
package com.heytap.nearx.protobuff.wire

import okio.ByteString

abstract class d_2<E>(fieldEncoding: FieldEncoding, type: Class<*>?) : com.squareup.wire.ProtoAdapter<E>(fieldEncoding, type) {
    /** decode */
    abstract fun c(reader: ProtoReader): E

    /** encode */
    abstract fun f(writer: ProtoWriter, value: E)

    /** encodedSize */
    abstract fun k(value: E): Int

    override fun decode(reader: ProtoReader): E = c(reader)

    override fun encode(writer: ProtoWriter, value: E) = f(writer, value)

    override fun encodedSize(value: E): Int = k(value)

    /** encodeWithTag */
    fun j(writer: ProtoWriter, tag: Int, value: E?) = encodeWithTag(writer, tag, value)

    /** encodedSizeWithTag */
    fun l(tag: Int, value: E?): Int = encodedSizeWithTag(tag, value)

    /** ProtoWriter.writeBytes */
    fun ProtoWriter.k(bytes: ByteString) = writeBytes(bytes)

    private class Of<E>(private val adapter: com.squareup.wire.ProtoAdapter<E>, encoding: FieldEncoding, type: Class<*>) :
        d_2<E>(encoding, type) {
        override fun c(reader: ProtoReader): E = adapter.decode(reader)
        override fun f(writer: ProtoWriter, value: E) = adapter.encode(writer, value)
        override fun k(value: E): Int = adapter.encodedSize(value)
    }

    companion object {
        /** STRING */
        @JvmField
        val i: d_2<String> = Of(ProtoAdapter.STRING, FieldEncoding.LENGTH_DELIMITED, String::class.java)

        /** INT32 */
        @JvmField
        val e: d_2<Int> = Of(ProtoAdapter.INT32, FieldEncoding.VARINT, Int::class.javaObjectType)

        /** INT64 */
        @JvmField
        val g: d_2<Long> = Of(ProtoAdapter.INT64, FieldEncoding.VARINT, Long::class.javaObjectType)
    }
}
