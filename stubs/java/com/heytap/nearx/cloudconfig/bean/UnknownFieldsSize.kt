// Stand-in for the maker's cloud-config helper that sizes a message's unknown fields (UnknownFieldsSize): the
// number of bytes they take on the wire.
package com.heytap.nearx.cloudconfig.bean

import okio.ByteString

object UnknownFieldsSize {
    fun encodedSize(bytes: ByteString): Int = bytes.size
}
