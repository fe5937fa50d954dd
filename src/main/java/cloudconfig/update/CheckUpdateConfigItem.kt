/*
 * Models one entry of an update check as a protobuf message, with a config code at tag 1 and a
 * version at tag 2. Unrecognised tags are kept as raw bytes. The companion ADAPTER reads and
 * writes the wire form. Its decode gathers fields into locals and builds one immutable instance,
 * while encode and encodedSize visit the same tags in the same order. Instances are compared,
 * hashed and printed by field value, and are changed only through copy.
 */
package cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigItem(
  val config_code: String? = null,
  val version: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigItem, Nothing>(ADAPTER, unknownFields) {
  /**
   * There is no builder for this type, and calling this throws AssertionError, so new values come
   * from the constructor or from copy.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CheckUpdateConfigItem) return false
    return (unknownFields() == other.unknownFields() &&
        config_code == other.config_code && version == other.version)
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, and zero means it has not been computed
    // yet. For a null config_code and version 5, the result is 0 * 37 + 5 = 5. Unknown fields are
    // left out of the hash, which still agrees with equals.
    var result = hashCode
    if (result == 0) {
      result = config_code?.hashCode() ?: 0
      result = result * 37 + (version?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = arrayListOf<String>()
    // Null fields are omitted, so an item with only version 3 prints as
    // CheckUpdateConfigItem{version=3}.
    config_code?.let { result += """config_code=$it""" }
    version?.let { result += """version=$it""" }
    return result.joinToString(prefix = "CheckUpdateConfigItem{", separator = ", ", postfix = "}")
  }

  fun copy(
    config_code: String? = this.config_code,
    version: Int? = this.version,
    unknownFields: ByteString = this.unknownFields()
  ): CheckUpdateConfigItem = CheckUpdateConfigItem(config_code, version, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<CheckUpdateConfigItem> = object : ProtoAdapter<CheckUpdateConfigItem>(
        FieldEncoding.LENGTH_DELIMITED,
        javaClass
    ) {
      override fun decode(reader: ProtoReader): CheckUpdateConfigItem {
        var config_code: String? = null
        var version: Int? = null
        val unknownFields = ProtoFieldReader.decodeFields(reader) { tag ->
          when (tag) {
            // If a tag appears more than once, the later value overwrites the earlier one, so the
            // last occurrence wins.
            1 -> config_code = ProtoAdapter.STRING.decode(reader)
            2 -> version = ProtoAdapter.INT32.decode(reader)
            else -> ProtoFieldReader.skipUnknownField(reader, tag)
          }
        }
        return CheckUpdateConfigItem(
            config_code = config_code,
            version = version,
            unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: CheckUpdateConfigItem) {
        with(value) {
          ProtoAdapter.STRING.encodeWithTag(writer, 1, config_code)
          ProtoAdapter.INT32.encodeWithTag(writer, 2, version)
          writer.writeBytes(unknownFields())
        }
      }

      override fun encodedSize(value: CheckUpdateConfigItem): Int = with(value) {
        var size = ProtoAdapter.STRING.encodedSizeWithTag(1, config_code)
        size += ProtoAdapter.INT32.encodedSizeWithTag(2, version)
        size + UnknownFieldsSize.encodedSize(value.unknownFields())
      }
    }
  }
}
