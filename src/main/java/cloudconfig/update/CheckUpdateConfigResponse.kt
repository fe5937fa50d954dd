/*
 * Models the reply to an update check as a protobuf message: an error code, a list of
 * UpdateConfigItem entries, a product id and a product maximum version, plus preserved unknown
 * bytes. The companion ADAPTER decodes tags 1 to 4 into locals and builds one immutable instance.
 * encode and encodedSize visit the same tags in the same order, followed by the unknown bytes.
 * equals, hashCode and toString work on field values, and copy is the way to derive a changed
 * instance.
 */
package cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter
import okio.ByteString

class CheckUpdateConfigResponse(
  val error_code: Int? = null,
  val item_list: List<UpdateConfigItem> = emptyList(),
  val product_id: String? = null,
  val product_max_version: Int? = null,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigResponse, Nothing>(ADAPTER, unknownFields) {
  /**
   * This always throws AssertionError, because there is no builder for this message.
   */
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CheckUpdateConfigResponse) return false
    // Two responses match only if their unknown bytes match too, even when every named field is
    // equal.
    return (unknownFields() == other.unknownFields() && error_code == other.error_code &&
        item_list == other.item_list && product_id == other.product_id &&
        product_max_version == other.product_max_version)
  }

  override fun hashCode(): Int {
    // The hash is cached in the inherited hashCode field, and zero marks it as unset. For
    // error_code 2, an empty list and null other fields: 2 * 37 + 1 = 75, then 75 * 37 = 2775,
    // then 2775 * 37 = 102675.
    var result = hashCode
    if (result == 0) {
      result = error_code?.hashCode() ?: 0
      result = result * 37 + item_list.hashCode()
      result = result * 37 + (product_id?.hashCode() ?: 0)
      result = result * 37 + (product_max_version?.hashCode() ?: 0)
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = arrayListOf<String>()
    error_code?.let { result += """error_code=$it""" }
    // An empty item_list is omitted, just like a null field.
    if (item_list.isNotEmpty()) result += """item_list=$item_list"""
    product_id?.let { result += """product_id=$it""" }
    product_max_version?.let { result += """product_max_version=$it""" }
    return result.joinToString(prefix = "CheckUpdateConfigResponse{", separator = ", ", postfix = "}")
  }

  fun copy(
    error_code: Int? = this.error_code,
    item_list: List<UpdateConfigItem> = this.item_list,
    product_id: String? = this.product_id,
    product_max_version: Int? = this.product_max_version,
    unknownFields: ByteString = this.unknownFields()
  ): CheckUpdateConfigResponse =
      CheckUpdateConfigResponse(error_code, item_list, product_id, product_max_version, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<CheckUpdateConfigResponse> = object : ProtoAdapter<CheckUpdateConfigResponse>(
        FieldEncoding.LENGTH_DELIMITED,
        javaClass
    ) {
      override fun decode(reader: ProtoReader): CheckUpdateConfigResponse {
        var error_code: Int? = null
        val item_list = mutableListOf<UpdateConfigItem>()
        var product_id: String? = null
        var product_max_version: Int? = null
        val unknownFields = ProtoFieldReader.decodeFields(reader) { tag ->
          when (tag) {
            // Scalar tags overwrite on repeat, so the last value wins, while each tag-2 occurrence
            // appends one item.
            1 -> error_code = ProtoAdapter.INT32.decode(reader)
            2 -> item_list.add(UpdateConfigItem.ADAPTER.decode(reader))
            3 -> product_id = ProtoAdapter.STRING.decode(reader)
            4 -> product_max_version = ProtoAdapter.INT32.decode(reader)
            else -> ProtoFieldReader.skipUnknownField(reader, tag)
          }
        }
        return CheckUpdateConfigResponse(
            error_code = error_code,
            item_list = item_list,
            product_id = product_id,
            product_max_version = product_max_version,
            unknownFields = unknownFields
        )
      }

      override fun encode(writer: ProtoWriter, value: CheckUpdateConfigResponse) {
        with(value) {
          ProtoAdapter.INT32.encodeWithTag(writer, 1, error_code)
          UpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 2, item_list)
          ProtoAdapter.STRING.encodeWithTag(writer, 3, product_id)
          ProtoAdapter.INT32.encodeWithTag(writer, 4, product_max_version)
          // Unknown bytes are written last, after all known tags.
          writer.writeBytes(unknownFields())
        }
      }

      // This must mirror encode field for field, so any tag added there must be added here too.
      override fun encodedSize(value: CheckUpdateConfigResponse): Int = with(value) {
        var size = ProtoAdapter.INT32.encodedSizeWithTag(1, error_code)
        size += UpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(2, item_list)
        size += ProtoAdapter.STRING.encodedSizeWithTag(3, product_id)
        size += ProtoAdapter.INT32.encodedSizeWithTag(4, product_max_version)
        size + UnknownFieldsSize.encodedSize(value.unknownFields())
      }
    }
  }
}
