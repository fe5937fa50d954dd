// Stand-in for the maker's relocated Wire runtime (com.heytap.nearx.protobuff.wire): its readable names, as
// aliases of the Square Wire 2.x runtime (com.squareup.wire).
package com.heytap.nearx.protobuff.wire

typealias ProtoAdapter<E> = com.squareup.wire.ProtoAdapter<E>
typealias ProtoReader = com.squareup.wire.ProtoReader
typealias ProtoWriter = com.squareup.wire.ProtoWriter
typealias FieldEncoding = com.squareup.wire.FieldEncoding
typealias Message<M, B> = com.squareup.wire.Message<M, B>
