/*
 * Asks a config server whether the listed config items have updates and turns the reply into a
 * CheckUpdateConfigResponse. checkUpdate builds a request from the product id and the device and
 * app conditions for the given time, then hands it to sendRequest. sendRequest serialises the
 * request, gzips it, URL-encodes it, adds it to the URL as a query parameter and executes the
 * request. A successful reply is gunzipped and decoded. On a non-success status, a missing body,
 * an IOException or a TimeoutException, it returns a response built from only a status code
 * instead of throwing.
 */
package app.config

import codec.UrlCodec
import com.heytap.nearx.cloudconfig.bean.gunzip
import com.heytap.nearx.cloudconfig.bean.gzip
import device.MatchConditions
import cloudconfig.update.CheckUpdateConfigItem
import cloudconfig.update.CheckUpdateConfigRequest
import cloudconfig.update.CheckUpdateConfigResponse
import cloudconfig.update.SystemCondition
import network.HttpClient
import http.ServiceRequest
import http.ServiceResponse
import logging.Logger
import java.io.IOException
import java.util.concurrent.TimeoutException

class UpdateChecker(
    private val client: HttpClient,
    private val logger: Logger,
    private val productId: String,
    private val matchConditions: MatchConditions
) {

    private fun logDebug(content: Any?, tag: String = "Request") {
        logger.debug(tag, content.toString())
    }

    private fun logInfo(content: Any?, tag: String = "Request") {
        logger.info(tag, content.toString())
    }


    fun checkUpdate(checkUpdateUrl: String, items: List<CheckUpdateConfigItem>, time: Int): CheckUpdateConfigResponse {
        // Every SystemCondition field below is read from this one snapshot, which is chosen by the
        // time argument.
        val conditions = matchConditions.forTime(time)
        val requestBody = CheckUpdateConfigRequest(
            item_list = items,
            product_id = productId,
            system_condition = SystemCondition(
                package_name = conditions.packageName(),
                version_code = conditions.appVersionCode(),
                build_number = conditions.buildNumber(),
                channel_id = conditions.channel(),
                platform_brand = conditions.brand(),
                platform_os_version = conditions.romVersion(),
                platform_android_version = conditions.sdkVersion(),
                model = conditions.model(),
                region_code = conditions.region()
            ),
            custom_params = conditions.customConditions()
        )
        return sendRequest(checkUpdateUrl, requestBody)
    }

    private fun sendRequest(checkUpdateUrl: String, requestBody: CheckUpdateConfigRequest): CheckUpdateConfigResponse {
        // The order is serialise, then gzip, then URL-encode, so decoding needs the reverse order.
        val requestEncode = UrlCodec.encoder()
            .encode(CheckUpdateConfigRequest.ADAPTER.encode(requestBody).gzip())
        val url = buildUrl(checkUpdateUrl, requestEncode)
        // Connect and read timeouts are 10 * 1000 = 10000, and the write timeout is passed as -1.
        // A null product id is sent as an empty header value.
        val request = ServiceRequest.Builder()
            .url(url)
            .header("cloud_conf_product_id", requestBody.product_id ?: "")
            .timeouts(
                connectTimeout = 10 * 1000,
                readTimeout = 10 * 1000,
                writeTimeout = -1
            )
            .build()
        // This is declared outside the try so the catch blocks can read it. If gunzip or decode
        // throws an IOException after execute returned, the real status code is kept. If execute
        // itself throws, it is still null and the result code is -1.
        var response: ServiceResponse? = null
        var result: CheckUpdateConfigResponse
        try {
            response = client.execute(request)
            // The call needs both a success status and a body. A successful status with a null
            // body falls through to the error branch.
            if (response.isSuccessful && response.body() != null) {
                val responseBody: CheckUpdateConfigResponse = CheckUpdateConfigResponse.ADAPTER.decode(
                    response.body()!!.gunzip()
                )
                result = responseBody
                logInfo(
                    "url: ${request.url()} \n request: $requestBody \n response: $responseBody"
                )
            } else {
                logDebug(
                    "url: ${request.url()} , " +
                            "request: $requestBody \n" +
                            " error response: code[${response.code()}], reason: ${response.message()}, " +
                            "\n header[${response.headers()}],\n body:[${response.body()
                                ?.toString(Charsets.UTF_8)}] "
                )
                result = CheckUpdateConfigResponse(response.code())
            }
        } catch (e: IOException) {
            result = CheckUpdateConfigResponse(response?.code() ?: -1)
            logDebug("url: ${request.url()} , request: $requestBody \n error :$e " )
        } catch (e: TimeoutException) {
            result = CheckUpdateConfigResponse(response?.code() ?: -1)
            logDebug("url: ${request.url()} , request: $requestBody \n error :$e  ")
        }
        return result
    }

    private fun buildUrl(domain: String, body: String): String {
        val params = StringBuilder()
        if (domain.contains("?")) {
            params.append(domain).append("&")
        } else {
            params.append(domain).append("?")
        }
        params.append("body=").append(body)
        params.append("&cloudConfigVersion=2.3.2.5")
        return params.toString()
    }

    companion object {
    }
}
