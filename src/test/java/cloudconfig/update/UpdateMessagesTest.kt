/*
 * Round-trips the update-check protobuf messages through their generated ADAPTERs. One test
 * encodes a request that has nested messages, a repeated item list and a string map, then decodes
 * it back. The other builds a response byte by byte to show that an unknown field inside a nested
 * item survives decoding and is written back exactly.
 */
package cloudconfig.update

import okio.Buffer
import okio.ByteString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

class UpdateMessagesTest {

    @Test
    fun requestRoundTripsWithNestedConditionsAndMap() {
        val request = CheckUpdateConfigRequest(
            item_list = listOf(CheckUpdateConfigItem("TrackGlobalConfig2", 3), CheckUpdateConfigItem("BUSINESS_1_WHITE")),
            product_id = "50351",
            system_condition = SystemCondition(package_name = "com.example", version_code = 12, region_code = "CN", preview = 0),
            custom_params = mapOf("k1" to "v1", "k2" to "v2")
        )
        val bytes = CheckUpdateConfigRequest.ADAPTER.encode(request)
        // encodedSize must predict the exact byte count that encode produces.
        assertEquals(bytes.size, CheckUpdateConfigRequest.ADAPTER.encodedSize(request))
        val decoded = CheckUpdateConfigRequest.ADAPTER.decode(bytes)
        assertEquals(request, decoded)
        assertEquals(mapOf("k1" to "v1", "k2" to "v2"), decoded.custom_params)
        assertEquals(12, decoded.system_condition?.version_code)

        val plugin = PluginInfo("plugin", "0a1b", 123456789012L, "/data/p")
        assertEquals(plugin, PluginInfo.ADAPTER.decode(PluginInfo.ADAPTER.encode(plugin)))
    }

    @Test
    fun responseKeepsUnknownFieldsOfNestedItems() {
        val item = ConfigItem("TrackGlobalConfig2", 1, 2, "http://127.0.0.1/p.zip", 1)
        // tag 9 (varint 7) is unknown to ConfigItem and must survive a decode and encode
        val itemBytes = Buffer().write(ConfigItem.ADAPTER.encode(item)).writeByte(9 shl 3).writeByte(7).readByteArray()
        // Field 1 holds 200, which exceeds 127, so its varint takes two bytes, 200 then 1. Field
        // 2, with wire type 2, holds the item as a length-delimited message with a one-byte
        // length. Field 4 holds 5.
        val response = Buffer()
            .writeByte(1 shl 3).writeByte(200)
            .writeByte(1)
            .writeByte((2 shl 3) or 2).writeByte(itemBytes.size).write(itemBytes)
            .writeByte(4 shl 3).writeByte(5)
            .readByteArray()

        val decoded = CheckUpdateConfigResponse.ADAPTER.decode(response)
        assertEquals(200, decoded.error_code)
        assertEquals(5, decoded.product_max_version)
        val got = decoded.item_list.single()
        assertEquals(listOf("TrackGlobalConfig2", 1, 2, "http://127.0.0.1/p.zip", 1),
            listOf(got.config_code, got.type, got.version, got.url, got.download_under_wifi))
        assertEquals(ByteString.of((9 shl 3).toByte(), 7), got.unknownFields())
        // The re-encoded response must equal the hand-built bytes, so the field order, the
        // two-byte varint and the preserved unknown field all come back unchanged.
        assertArrayEquals(response, CheckUpdateConfigResponse.ADAPTER.encode(decoded))
    }
}
