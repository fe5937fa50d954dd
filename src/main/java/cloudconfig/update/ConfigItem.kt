/*
 * Reads and writes one config entry of an update reply as a protobuf message. Decoding goes
 * through ProtoFieldReader, which hands each tag to the adapter and gathers unrecognised fields as
 * bytes. Encoding writes the five fields by tag, then those bytes unchanged, so a message read and
 * written again keeps fields this class does not know.
 */
package cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

/**
 * One config of a check-update reply: 1 config_code, 2 type (1 database, 2 file, 3 plugin),
 * 3 version (-1 deleted, -2 invalid code, 0 disabled), 4 url of the package,
 * 5 download_under_wifi (1: Wi-Fi only). Unknown tags are kept.
 */
class ConfigItem(
  val config_code: String? = null,
  val type: Int? = null,
  val version: Int? = null,
  val url: String? = null,
  val download_under_wifi: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<ConfigItem, Nothing>(ADAPTER, unknownFields) {
  /**
   * This message has no builder, so asking for one throws.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is ConfigItem) return false
    return unknownFields() == other.unknownFields() && config_code == other.config_code &&
        type == other.type && version == other.version && url == other.url &&
        download_under_wifi == other.download_under_wifi
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose fields hash to 0 is simply recomputed on each call.
    var result = hashCode
    if (result == 0) {
      // Fields are folded in order with factor 37, and a null counts as 0. With only type=1 set:
      // 0, then 1, then 37, 1369 and 50653. Unknown fields take part in equals but not in the
      // hash.
      result = listOf(config_code, type, version, url, download_under_wifi)
          .fold(0) { acc, v -> acc * 37 + (v?.hashCode() ?: 0) }
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = arrayListOf<String>()
    config_code?.let { result += "config_code=$it" }
    type?.let { result += "type=$it" }
    version?.let { result += "version=$it" }
    url?.let { result += "url=$it" }
    download_under_wifi?.let { result += "download_under_wifi=$it" }
    return result.joinToString(prefix = "ConfigItem{", separator = ", ", postfix = "}")
  }

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<ConfigItem> = object : ProtoAdapter<ConfigItem>(
        FieldEncoding.LENGTH_DELIMITED,
        ConfigItem::class.java
    ) {
      override fun decode(reader: ProtoReader): ConfigItem {
        var config_code: String? = null
        var type: Int? = null
        var version: Int? = null
        var url: String? = null
        var download_under_wifi: Int? = null
        // A field that is absent stays null. If a tag appears twice, the later value overwrites
        // the earlier one.
        val unknownFields = ProtoFieldReader.decodeFields(reader) { tag ->
          when (tag) {
            1 -> config_code = ProtoAdapter.STRING.decode(reader)
            2 -> type = ProtoAdapter.INT32.decode(reader)
            3 -> version = ProtoAdapter.INT32.decode(reader)
            4 -> url = ProtoAdapter.STRING.decode(reader)
            5 -> download_under_wifi = ProtoAdapter.INT32.decode(reader)
            else -> ProtoFieldReader.skipUnknownField(reader, tag)
          }
        }
        // The returned bytes hold only the fields with tags outside 1 to 5, re-encoded with their
        // tags.
        return ConfigItem(config_code, type, version, url, download_under_wifi, unknownFields)
      }

      override fun encode(writer: ProtoWriter, value: ConfigItem) {
        ProtoAdapter.STRING.encodeWithTag(writer, 1, value.config_code)
        ProtoAdapter.INT32.encodeWithTag(writer, 2, value.type)
        ProtoAdapter.INT32.encodeWithTag(writer, 3, value.version)
        ProtoAdapter.STRING.encodeWithTag(writer, 4, value.url)
        ProtoAdapter.INT32.encodeWithTag(writer, 5, value.download_under_wifi)
        // Unknown fields are appended after the known ones, so their position relative to tags 1
        // to 5 can differ from the bytes that were read.
        writer.writeBytes(value.unknownFields())
      }

      // This sum must equal the byte count encode writes. A length-delimited parent writes this
      // size before the message bytes.
      override fun encodedSize(value: ConfigItem): Int =
        ProtoAdapter.STRING.encodedSizeWithTag(1, value.config_code) +
            ProtoAdapter.INT32.encodedSizeWithTag(2, value.type) +
            ProtoAdapter.INT32.encodedSizeWithTag(3, value.version) +
            ProtoAdapter.STRING.encodedSizeWithTag(4, value.url) +
            ProtoAdapter.INT32.encodedSizeWithTag(5, value.download_under_wifi) +
            UnknownFieldsSize.encodedSize(value.unknownFields())
    }
  }
}

/** The reply item under the name the response message uses. */
typealias UpdateConfigItem = ConfigItem
