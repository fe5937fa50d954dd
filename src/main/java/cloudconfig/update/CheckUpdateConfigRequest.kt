/*
 * Holds the request body for an update check: a list of items, a product id, a system condition
 * and string-to-string custom parameters, plus preserved unknown bytes. Encoding and decoding are
 * handled by CheckUpdateConfigRequestAdapter. It is exposed as the static ADAPTER, which the
 * Message base receives through the constructor.
 */
package cloudconfig.update

import com.heytap.nearx.protobuff.wire.FieldEncoding
import com.heytap.nearx.protobuff.wire.Message
import com.heytap.nearx.protobuff.wire.ProtoAdapter
import okio.ByteString

class CheckUpdateConfigRequest(
  val item_list: List<CheckUpdateConfigItem> = emptyList(),
  val product_id: String? = null,
  val system_condition: SystemCondition? = null,
  val custom_params: Map<String, String>,
  unknownFields: ByteString = ByteString.EMPTY
) : Message<CheckUpdateConfigRequest, Nothing>(ADAPTER, unknownFields) {
  override fun newBuilder(): Nothing = throw AssertionError()

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is CheckUpdateConfigRequest) return false
    return (unknownFields() == other.unknownFields() && item_list == other.item_list &&
        product_id == other.product_id && system_condition == other.system_condition &&
        custom_params == other.custom_params)
  }

  /**
   * The hash starts from item_list, which is never null, and then folds in each remaining field
   * times 37. custom_params is non-null, so it needs no fallback.
   */
  override fun hashCode(): Int {
    var result = hashCode
    if (result == 0) {
      result = item_list.hashCode()
      result = result * 37 + (product_id?.hashCode() ?: 0)
      result = result * 37 + (system_condition?.hashCode() ?: 0)
      result = result * 37 + (custom_params.hashCode())
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    val result = arrayListOf<String>()
    // Empty collections and null values are left out, so a request with only product_id "p" prints
    // as CheckUpdateConfigRequest{product_id=p}.
    if (item_list.isNotEmpty()) result += """item_list=$item_list"""
    product_id?.let { result += """product_id=$it""" }
    system_condition?.let { result += """system_condition=$it""" }
    if (custom_params.isNotEmpty()) result += """custom_params=$custom_params"""
    return result.joinToString(prefix = "CheckUpdateConfigRequest{", separator = ", ", postfix = "}")
  }

  fun copy(
    item_list: List<CheckUpdateConfigItem> = this.item_list,
    product_id: String? = this.product_id,
    system_condition: SystemCondition? = this.system_condition,
    custom_params: Map<String, String> = this.custom_params,
    unknownFields: ByteString = this.unknownFields()
  ): CheckUpdateConfigRequest =
      CheckUpdateConfigRequest(item_list, product_id, system_condition, custom_params, unknownFields)

  companion object {
    @JvmField
    val ADAPTER: ProtoAdapter<CheckUpdateConfigRequest> = CheckUpdateConfigRequestAdapter(FieldEncoding.LENGTH_DELIMITED, javaClass)
  }
}
