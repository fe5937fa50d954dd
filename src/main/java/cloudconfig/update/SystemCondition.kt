/*
 * Carries eleven optional fields as an immutable protobuf message, along with the raw bytes of any
 * tags it cannot read. ADAPTER's decode reads wire bytes field by field into a new instance.
 * encode writes the fields back in tag order 1 to 11, followed by the unread bytes, and
 * encodedSize must total exactly what encode writes. equals and hashCode cover the same eleven
 * fields, toString lists only the non-null ones, and copy stands in for the builder, which cannot
 * be used.
 */
package cloudconfig.update

class SystemCondition(
  val package_name: String? = null,
  val version_code: Int? = null,
  val build_number: String? = null,
  val channel_id: String? = null,
  val platform_brand: String? = null,
  val platform_os_version: String? = null,
  val platform_android_version: Int? = null,
  val model: String? = null,
  val region_code: String? = null,
  val adg_model: Int? = null,
  val preview: Int? = null,
  unknownFields: okio.ByteString = okio.ByteString.EMPTY
) : com.heytap.nearx.protobuff.wire.Message<SystemCondition, Nothing>(ADAPTER, unknownFields) {

  /**
   * No builder exists for this message, so any call throws AssertionError; new values come from
   * the constructor or copy.
   */
  override fun newBuilder(): Nothing {
    throw AssertionError()
  }

  override fun equals(other: Any?): Boolean {
    if (other === this) return true
    if (other !is SystemCondition) return false
    // All eleven known fields and the unread tags must match. Two records that differ only in
    // unread data are therefore unequal.
    return unknownFields() == other.unknownFields()
        && package_name == other.package_name
        && version_code == other.version_code
        && build_number == other.build_number
        && channel_id == other.channel_id
        && platform_brand == other.platform_brand
        && platform_os_version == other.platform_os_version
        && platform_android_version == other.platform_android_version
        && model == other.model
        && region_code == other.region_code
        && adg_model == other.adg_model
        && preview == other.preview
  }

  override fun hashCode(): Int {
    // The inherited hashCode field caches the result, and 0 means not yet computed. Each step
    // multiplies by 37 and adds the next field's hash: null gives 0, an Int gives its own value,
    // and overflow wraps around. For example, with only adg_model = 2 set, the sum stays 0 until
    // adg_model adds 2, and preview's step then gives 2 * 37 + 0 = 74. An all-null record sums to
    // 0, so its result is never cached.
    var result = hashCode
    if (result == 0) {
      result = package_name.hashCode()
      result = result * 37 + version_code.hashCode()
      result = result * 37 + build_number.hashCode()
      result = result * 37 + channel_id.hashCode()
      result = result * 37 + platform_brand.hashCode()
      result = result * 37 + platform_os_version.hashCode()
      result = result * 37 + platform_android_version.hashCode()
      result = result * 37 + model.hashCode()
      result = result * 37 + region_code.hashCode()
      result = result * 37 + adg_model.hashCode()
      result = result * 37 + preview.hashCode()
      hashCode = result
    }
    return result
  }

  override fun toString(): String {
    // Null fields are left out, so SystemCondition(model = "X", preview = 1) prints
    // SystemCondition{model=X, preview=1}, and an all-null record prints SystemCondition{}.
    val elements = mutableListOf<String>()
    if (package_name != null) elements += "package_name=$package_name"
    if (version_code != null) elements += "version_code=$version_code"
    if (build_number != null) elements += "build_number=$build_number"
    if (channel_id != null) elements += "channel_id=$channel_id"
    if (platform_brand != null) elements += "platform_brand=$platform_brand"
    if (platform_os_version != null) elements += "platform_os_version=$platform_os_version"
    if (platform_android_version != null) elements += "platform_android_version=$platform_android_version"
    if (model != null) elements += "model=$model"
    if (region_code != null) elements += "region_code=$region_code"
    if (adg_model != null) elements += "adg_model=$adg_model"
    if (preview != null) elements += "preview=$preview"
    return elements.joinToString(prefix = "SystemCondition{", separator = ", ", postfix = "}")
  }

  /**
   * Every parameter defaults to the current value, unread tags included, so copy(region_code =
   * "EU") changes that one field and keeps the rest.
   */
  fun copy(
    package_name: String? = this.package_name,
    version_code: Int? = this.version_code,
    build_number: String? = this.build_number,
    channel_id: String? = this.channel_id,
    platform_brand: String? = this.platform_brand,
    platform_os_version: String? = this.platform_os_version,
    platform_android_version: Int? = this.platform_android_version,
    model: String? = this.model,
    region_code: String? = this.region_code,
    adg_model: Int? = this.adg_model,
    preview: Int? = this.preview,
    unknownFields: okio.ByteString = this.unknownFields()
  ): SystemCondition = SystemCondition(package_name, version_code, build_number, channel_id, platform_brand,
      platform_os_version, platform_android_version, model, region_code, adg_model, preview, unknownFields)

  companion object {
    // Tag numbers 1 to 11 follow the constructor order. decode, encode and encodedSize must use
    // the same number and adapter for each field, or a round trip misreads values.
    @JvmField
    val ADAPTER: com.heytap.nearx.protobuff.wire.ProtoAdapter<SystemCondition> =
      object : com.heytap.nearx.protobuff.wire.ProtoAdapter<SystemCondition>(
        com.heytap.nearx.protobuff.wire.FieldEncoding.LENGTH_DELIMITED,
        SystemCondition.Companion.javaClass
      ) {
        override fun decode(reader: com.heytap.nearx.protobuff.wire.ProtoReader): SystemCondition {
          // Each field starts null and stays null when its tag is absent from the input, which
          // keeps a field that was not sent distinct from zero or empty.
          var package_name: String? = null
          var version_code: Int? = null
          var build_number: String? = null
          var channel_id: String? = null
          var platform_brand: String? = null
          var platform_os_version: String? = null
          var platform_android_version: Int? = null
          var model: String? = null
          var region_code: String? = null
          var adg_model: Int? = null
          var preview: Int? = null
          // A tag repeated in the input overwrites the earlier value, so the last one wins. Any
          // tag outside 1 to 11 goes to readUnknownField, and the value forEachTag returns is kept
          // as unknownFields.
          val unknownFields = ProtoFieldReader.forEachTag(reader) { tag->
            when(tag) {
              1 -> package_name = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              // The Int tags (2, 7, 10, 11) share one adapter and the string tags share another.
              // Changing a field's type means changing decode, encode and encodedSize together.
              2 -> version_code = com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.decode(reader)
              3 -> build_number = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              4 -> channel_id = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              5 -> platform_brand = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              6 -> platform_os_version = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              7 -> platform_android_version = com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.decode(reader)
              8 -> model = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              9 -> region_code = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.decode(reader)
              10 -> adg_model = com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.decode(reader)
              11 -> preview = com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.decode(reader)
              else -> ProtoFieldReader.readUnknownField(reader,tag)
            }
          }
          return SystemCondition(
              package_name = package_name,
              version_code = version_code,
              build_number = build_number,
              channel_id = channel_id,
              platform_brand = platform_brand,
              platform_os_version = platform_os_version,
              platform_android_version = platform_android_version,
              model = model,
              region_code = region_code,
              adg_model = adg_model,
              preview = preview,
              unknownFields = unknownFields
            )
        }

        override fun encode(writer: com.heytap.nearx.protobuff.wire.ProtoWriter, value: SystemCondition) {
          // Fields are written in ascending tag order, the same order as decode's branches. INT32
          // is used for the four Int fields and STRING for the other seven.
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 1, value.package_name)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodeWithTag(writer, 2, value.version_code)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 3, value.build_number)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 4, value.channel_id)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 5, value.platform_brand)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 6, value.platform_os_version)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodeWithTag(writer, 7, value.platform_android_version)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 8, value.model)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodeWithTag(writer, 9, value.region_code)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodeWithTag(writer, 10, value.adg_model)
          com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodeWithTag(writer, 11, value.preview)
          // The unread tags are appended after tag 11, so decoding and re-encoding keeps them,
          // though they move behind all the known fields.
          writer.writeBytes(value.unknownFields())
        }

        // Each term must match the tag and adapter of the corresponding write in encode, plus the same
        // unknownFields term. Add to both when extending the message.
        override fun encodedSize(value: SystemCondition): Int = com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(1, value.package_name) + com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodedSizeWithTag(2, value.version_code) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(3, value.build_number) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(4, value.channel_id) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(5, value.platform_brand) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(6, value.platform_os_version) + com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodedSizeWithTag(7, value.platform_android_version) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(8, value.model) + com.heytap.nearx.protobuff.wire.ProtoAdapter.STRING.encodedSizeWithTag(9, value.region_code) + com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodedSizeWithTag(10, value.adg_model) + com.heytap.nearx.protobuff.wire.ProtoAdapter.INT32.encodedSizeWithTag(11, value.preview) + com.heytap.nearx.cloudconfig.bean.UnknownFieldsSize.encodedSize(value.unknownFields())
      }
  }
}
