/*
 * Holds one plugin record of four optional fields as an immutable protobuf message, along with the
 * raw bytes of any tags it cannot read. ADAPTER's decode builds an instance from wire bytes and
 * encode writes it back, while encodedSize predicts how many bytes encode writes. equals, hashCode
 * and toString all read the same four fields. copy is the only way to change a value, because
 * newBuilder throws.
 */
package cloudconfig.update

class PluginInfo(
  val pluginName: String? = null,
  val md5: String? = null,
  val size: Long? = null,
  val path: String? = null,
  unknownFields: okio.ByteString = okio.ByteString.EMPTY
) : com.heytap.nearx.protobuff.wire.Message<PluginInfo, Nothing>(ADAPTER, unknownFields) {

  /**
   * No builder exists, so any call throws; new values come from the constructor or copy.
   */
  override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is PluginInfo) return false
    // unknownFields takes part in equality, so records with equal known fields but different
    // unread tags are unequal.
    return unknownFields() == other.unknownFields()
        && pluginName == other.pluginName
        && md5 == other.md5
        && size == other.size
        && path == other.path
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and 0 means not yet computed. A null field
    // adds 0, so a record with every field null hashes to 0 and is recomputed on each call.
    // Leaving unknownFields out of the sum still agrees with equals.
    var result = hashCode
    if (result == 0) {
      result = pluginName.hashCode()
      result = result * 37 + md5.hashCode()
      result = result * 37 + size.hashCode()
      result = result * 37 + path.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val elements = mutableListOf<String>()
    // Null fields are skipped, so PluginInfo(md5 = "a", size = 3) prints as PluginInfo{md5=a,
    // size=3}.
    if (pluginName != null) elements += "pluginName=$pluginName"
    if (md5 != null) elements += "md5=$md5"
    if (size != null) elements += "size=$size"
    if (path != null) elements += "path=$path"
    return elements.joinToString(prefix = "PluginInfo{", separator = ", ", postfix = "}")
  }

  /**
   * Each argument defaults to this instance's value, unread tags included, so copy(size = 10)
   * changes only size.
   */
  fun copy(
    pluginName: String? = this.pluginName,
    md5: String? = this.md5,
    size: Long? = this.size,
    path: String? = this.path,
    unknownFields: okio.ByteString = this.unknownFields()
  ): PluginInfo = PluginInfo(pluginName, md5, size, path, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: com.heytap.nearx.protobuff.wire.ProtoAdapter<PluginInfo> =
      object : com.heytap.nearx.protobuff.wire.ProtoAdapter<PluginInfo>(
        com.heytap.nearx.protobuff.wire.FieldEncoding.LENGTH_DELIMITED,
        PluginInfo.Companion.javaClass
      ) {
        override fun decode(reader: com.heytap.nearx.protobuff.wire.ProtoReader): PluginInfo {
          var pluginName: String? = null
          var md5: String? = null
          var size: Long? = null
          var path: String? = null
          // A tag absent from the input leaves its field null, and a tag seen twice keeps the last
          // value read. Tags other than 1 to 4 go to readUnknownField, and whatever forEachTag
          // returns becomes the record's unknownFields.
          val unknownFields = ProtoFieldReader.forEachTag(reader) { tag ->
            when(tag) {
              1 -> pluginName = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              2 -> md5 = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              3 -> size = com.heytap.nearx.protobuff.wire.ProtoAdapter.INT64.decode(reader)
              4 -> path = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              else -> ProtoFieldReader.readUnknownField(reader,tag)
            }
          }
          return PluginInfo(
              pluginName = pluginName,
              md5 = md5,
              size = size,
              path = path,
              unknownFields = unknownFields
            )
        }

        override fun encode(writer: com.heytap.nearx.protobuff.wire.ProtoWriter, value: PluginInfo) {
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1, value.pluginName)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.INT64.encodeWithTag(writer, 3, value.size)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.path)
          // Unread tags are written after the four known fields, so decoding and then encoding
          // keeps them, though they move behind the known fields.
          writer.writeBytes(value.unknownFields())
        }

        // Each term uses the same tag and adapter as the matching write in encode. Keep the two in step
        // when adding or retyping a field.
        override fun encodedSize(value: PluginInfo): Int = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(1, value.pluginName) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5) + com.heytap.nearx.protobuff.wire.ProtoAdapter.INT64.encodedSizeWithTag(3, value.size) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(4, value.path) + com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize.encodedSize(value.unknownFields())
      }
  }
}
