// Stand-in for the maker's obfuscated Wire Message base (com.heytap.nearx.protobuff.wire.b_2): holds the adapter
// and the unknown fields (as an okio.ByteString) and the hash cache its subclasses fill.
package com.heytap.nearx.protobuff.wire

import okio.ByteString

abstract class b_2<M, B>(val adapter: d_2<M>, private val unknownFields: ByteString) {
    @JvmField
    @Transient
    protected var hashCode: Int = 0

    fun unknownFields(): ByteString = unknownFields

    abstract fun newBuilder(): B
}
