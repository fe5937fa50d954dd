/*
 * Translates CheckUpdateConfigRequest to and from the protobuf wire form, with item_list at tag 1,
 * product_id at 2, system_condition at 3 and custom_params at 4. decode fills mutable locals tag
 * by tag and then builds the message. encode writes the tags in ascending order and appends the
 * unknown bytes. encodedSize sums the same parts, so encode and encodedSize must be changed
 * together.
 */
package cloudconfig.update

import com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize
import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import com.heytap.nearx.protobuff.wire.ProtoReader
import com.heytap.nearx.protobuff.wire.ProtoWriter

internal class CheckUpdateConfigRequestAdapter(fieldEncoding: FieldEncoding,
    type: Class<*>?): ProtoAdapter<CheckUpdateConfigRequest>(fieldEncoding, type) {

  /**
   * Built once per adapter and reused both to read and to write the custom_params map.
   */
  private val custom_paramsAdapter: ProtoAdapter<Map<String, String>> =
      ProtoAdapter.newMapAdapter(ProtoAdapter.STRING, ProtoAdapter.STRING)

  override fun decode(reader: ProtoReader): CheckUpdateConfigRequest {
    val item_list = mutableListOf<CheckUpdateConfigItem>()
    var product_id: String? = null
    var system_condition: SystemCondition? = null
    val custom_params = mutableMapOf<String, String>()
    val unknownFields = ProtoFieldReader.decodeFields(reader) { tag ->
      when (tag) {
        // Each tag-1 occurrence appends one item, so repeated items keep their wire order.
        1 -> item_list.add(CheckUpdateConfigItem.ADAPTER.decode(reader))
        2 -> product_id = ProtoAdapter.STRING.decode(reader)
        3 -> system_condition = SystemCondition.ADAPTER.decode(reader)
        4 -> {
          // Entries from every tag-4 occurrence are merged into one map, so a key seen twice keeps
          // the later value.
          custom_params.putAll(custom_paramsAdapter.decode(reader))
        }
        else -> ProtoFieldReader.skipUnknownField(reader, tag)
      }
    }
    return CheckUpdateConfigRequest(
        item_list = item_list,
        product_id = product_id,
        system_condition = system_condition,
        custom_params = custom_params,
        unknownFields = unknownFields
    )
  }

  override fun encode(writer: ProtoWriter, value: CheckUpdateConfigRequest) {
    with(value) {
      CheckUpdateConfigItem.ADAPTER.asRepeated().encodeWithTag(writer, 1, item_list)
      ProtoAdapter.STRING.encodeWithTag(writer, 2, product_id)
      SystemCondition.ADAPTER.encodeWithTag(writer, 3, system_condition)
      custom_paramsAdapter.encodeWithTag(writer, 4, custom_params)
      writer.writeBytes(unknownFields())
    }
  }

  override fun encodedSize(value: CheckUpdateConfigRequest): Int = with(value) {
    var size = CheckUpdateConfigItem.ADAPTER.asRepeated().encodedSizeWithTag(1, item_list)
    size += ProtoAdapter.STRING.encodedSizeWithTag(2, product_id)
    size += SystemCondition.ADAPTER.encodedSizeWithTag(3, system_condition)
    size += custom_paramsAdapter.encodedSizeWithTag(4, custom_params)

    size + UnknownFieldsSize.encodedSize(value.unknownFields())
  }

}
