package com.oppo.library.util

import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.sybetro.library.SlpSdk
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import z9.a0_2
import z9.d0_2
import z9.j0_2
import z9.k0_2
import z9.z_2

object NetBuild {

    private val okhttpClient by lazy {
        a0_2.b_2()
            .f(5L, TimeUnit.SECONDS)
            .i(5L, TimeUnit.SECONDS)
            .c(5L, TimeUnit.SECONDS)
            .b()
    }

    fun build() = okhttpClient

    fun get(url: String): String?{
        return try {
            build().c(d0_2.a_2().c().j(url).b()).d().a()?.U()
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    fun post(url: String, body: String): String?{
        return try {
            build().c(d0_2.a_2()
                .g(z_2.a_2().e(z_2.f).a("params", body).d())
                .j(url)
                .b().also {
                    LogUtils.e("Request", it)
                }
            ).d().a()?.U()
        }catch (e: Exception){
            e.printStackTrace()
            null
        }
    }

    @Throws(SdkException::class, NoSuchAlgorithmException::class)
    fun createWebSocket(url: String, listener: k0_2): j0_2{
        val authenticationMap: HashMap<String, String> = HashMap()
        val time: String = System.currentTimeMillis().toString()
        val appkey = SlpSdk.getAppKey()
        val secretKey = SlpSdk.getSecretKey()
        val source = "appKey=$appkey&secretKey=$secretKey&time=$time"
        LogUtils.e("appKey=$appkey&time=$time")
        authenticationMap["appKey"] = appkey
        authenticationMap["secretKey"] = secretKey
        authenticationMap["time"] = time
        authenticationMap["sign"] = Md5Utils.md5(source)

        return createWebSocket(url, authenticationMap, listener)
    }

    @Throws(SdkException::class)
    fun createWebSocket(url: String, headers: Map<String, String>, listener: k0_2): j0_2{
        val builder = d0_2.a_2().apply {
            headers.forEach {
                a(it.key, it.value)
            }
        }
        val request = builder.j(url)
            .b()
        LogUtils.e("createWebsocket ", url)
        if(!StateUtils.isNetworkConnected()) {
            throw SdkException(ErrorType.DEFAULT_NETWORK_ERROR)
        } else {
            return build().y(request, listener)
        }
    }
}
