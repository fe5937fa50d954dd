/*
 * Builds an OkHttp client with a 15-second read timeout, the socket factory and trust manager from
 * SslUtils, and two interceptors added in order, HeaderInterceptor then SecondaryInterceptor. For
 * each request, HeaderInterceptor reads the body as text, adds device and client headers plus a
 * millisecond timestamp, and sets a sign header. The sign is a SHA-256 hash over body, sorted
 * query, lowercase method, encoded path, timestamp and package name joined with ampersands, built
 * by buildSign with help from sortQueryParams.
 */
package com.coloros.translate.engine.common.net;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okio.Buffer;

import translate.util.LogUtils;
import translate.util.SignatureUtils;

import device.DeviceInfo;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求客户端工厂类
 */
public class HttpClientFactory {

    /**
     * 创建ok http client对象
     *
     * @return ok http client
     */
    public static OkHttpClient createClient() {
        SslUtils.SslConfig sslConf = SslUtils.createSslConfig(null, null, null);
        // Application interceptors run in the order added, so HeaderInterceptor sees the request
        // before SecondaryInterceptor, and the headers it adds are visible downstream.
        return new OkHttpClient.Builder()
                .readTimeout(15L, TimeUnit.SECONDS)
                .sslSocketFactory(sslConf.socketFactory, sslConf.trustManager)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new SecondaryInterceptor())
                .build();
    }

    /**
     * 拦截器：添加头部参数
     *
     */
    public static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            String body = "";
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                // The body is read as UTF-8 text only for signing; a request with no body signs an
                // empty string.
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                body = buffer.readUtf8();
            }
            // Captured once, so the ts header and the value hashed into sign are the same string.
            String timeStamp = "" + System.currentTimeMillis();
            return chain.proceed(request.newBuilder()
                    .addHeader("mode", DeviceInfo.getMode())
                    .addHeader("otaVersion", DeviceInfo.getOtaVersion())
                    .addHeader("romVersion", DeviceInfo.getRomVersion())
                    .addHeader("colorOSVersion", DeviceInfo.getColorOsVersion())
                    .addHeader("androidVersion", DeviceInfo.getAndroidVersion())
                    .addHeader("uRegion", DeviceInfo.getRegion())
                    .addHeader("uLang", DeviceInfo.getLanguage())
                    .addHeader("udId", DeviceInfo.getUdid())
                    .addHeader("clientVersionCode", DeviceInfo.getClientVersionCode())
                    .addHeader("clientPackage", "com.coloros.translate.engine")
                    .addHeader("appId", "YOUR_APP_ID")
                    .addHeader("ts", timeStamp)
                    .addHeader("sign", buildSign(body, request.url().query(), request.method().toLowerCase(), request.url().encodedPath(), timeStamp, "com.coloros.translate.engine"))
                    .build());
        }

        /**
         * 对请求参数进行排序，生成请求头的sign字段
         *
         * @param body        请求体
         * @param queryString 请求参数
         * @param method      请求方法（小写）
         * @param url         请求路径
         * @param ts          时间戳，与请求头里的一致
         * @param packageId   包名
         * @return SHA-256 签名
         */
        public final String buildSign(String body, String queryString, String method, String url, String ts, String packageId) {
            // Example: body {"a":1}, query b=2&a=1, method post, path /v1/t and ts 123 hash
            // {"a":1}&a=1&b=2&post&/v1/t&123&com.coloros.translate.engine; an empty body or query
            // leaves an empty segment but keeps its ampersand, so there are always six segments.
            String sign = SignatureUtils.hashString((TextUtils.isEmpty(body) ? "" : body)
                    + "&"
                    + (
                    TextUtils.isEmpty(queryString) ? "" : sortQueryParams(queryString)
            )
                    + "&"
                    + method
                    + "&"
                    + url
                    + "&"
                    + ts
                    + "&"
                    + packageId, "SHA-256");
            return sign;
        }

        /**
         * 将查询参数按字典序排序后重新以&拼接
         */
        public final String sortQueryParams(String query) {
            String formatMapStr = "";
            try {
                // Sorting is plain String order on whole key=value pairs, so a=2 sorts before b=1,
                // and duplicate keys keep both entries, ordered by value.
                String[] queryArr = query.split("&");
                if (queryArr == null) return "";
                Arrays.sort(queryArr);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < queryArr.length; i++) {
                    sb.append(queryArr[i]).append("&");
                }
                formatMapStr = sb.toString();
                if (!formatMapStr.isEmpty()) {
                    // Drops the trailing & appended after the last pair.
                    formatMapStr = formatMapStr.substring(0, formatMapStr.length() - 1);
                }
            } catch (Exception e) {
                // If an exception occurs before the join, formatMapStr is still empty, so the
                // signature is computed over an empty query segment.
                LogUtils.logErrorEx("HeaderInterceptor", "formatUrlMap fail:", e);
            }
            return formatMapStr;
        }
    }
}
