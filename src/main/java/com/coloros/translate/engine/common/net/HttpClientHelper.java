/*
 * Sends blocking HTTP requests through HttpURLConnection and returns the response body as text or
 * bytes, or null on any failure. String bodies go through executeRequest, which reads the reply
 * line by line. Byte bodies go through executeRequestForBytes or postJson, which set a fixed
 * Content-Type and hand the reply stream to readStream. Each call opens its own connection,
 * applies the caller's headers before the fixed settings, and closes its streams and disconnects
 * in a finally block. Only status 200 produces a result.
 */
package com.coloros.translate.engine.common.net;

import android.text.TextUtils;

import com.coloros.translate.engine.common.utils.IOCloseUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import translate.util.LogUtils;

public class HttpClientHelper {
    /**
     * One shared instance; the class holds no per-request fields, so each call works only on its
     * own local variables.
     */
    public static final HttpClientHelper instance = new HttpClientHelper();

    public static HttpClientHelper getInstance() {
        return instance;
    }

    public String post(Map<String, String> headers, String strURL, String body) {
        return executeRequest(headers, "POST", strURL, body);
    }

    /**
     * Returns null when the URL cannot be parsed, when the status is not 200, or when any
     * exception is thrown while connecting, writing or reading; the exception is logged rather
     * than rethrown. A null headers map also ends in null, since the resulting
     * NullPointerException is caught by the same handler.
     */
    public final String executeRequest(Map<String, String> headers, String method, String strURL, String body) {
        URL url = null;
        try {
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            LogUtils.logWarn("HttpClientHelper", "execute, MalformedURLException httpUrl = " + strURL + ", e = " + e.getMessage());
        }
        if (url == null) {
            return null;
        }
        LogUtils.logDebug("HttpClientHelper", "execute, method = " + method + ", httpUrl = " + strURL);
        String resultJson = null;
        HttpURLConnection connection = null;
        OutputStream os = null;
        DataOutputStream dataOutputStream = null;
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // Caller headers are set first, so a Connection entry in the map is replaced by the
            // fixed value set below.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry != null) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Both timeouts are 20000 ms, longer than the 8000 ms used by the byte-based requests.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            // Asks the server not to keep the connection alive; together with disconnect in the
            // finally block, no connection outlives the call.
            connection.setRequestProperty("Connection", "close");
            // A null or empty body sends nothing and leaves doOutput false; setDoOutput has to
            // come before getOutputStream, or requesting the stream fails.
            if (!TextUtils.isEmpty(body)) {
                connection.setDoOutput(true);
                os = connection.getOutputStream();
                dataOutputStream = new DataOutputStream(os);
                // The body goes out as UTF-8.
                dataOutputStream.write(body.getBytes(StandardCharsets.UTF_8));
                dataOutputStream.flush();
            }
            // getResponseCode sends the request if it has not gone out yet, and it blocks until
            // the status line arrives or the read timeout expires.
            int response = connection.getResponseCode();
            LogUtils.logDebug("HttpClientHelper", "execute server response= " + response);
            if (response == 200) {
                StringBuilder sb = new StringBuilder();
                is = connection.getInputStream();
                isr = new InputStreamReader(is, StandardCharsets.UTF_8);
                reader = new BufferedReader(isr);
                // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
                while (true) {
                    String line = reader.readLine();
                    if (line != null) {
                        sb.append(line);
                    } else {
                        resultJson = sb.toString();
                        break;
                    }
                }
            }
        } catch (Exception e2) {
            LogUtils.logWarn("HttpClientHelper", "execute, connection httpUrl error. e = " + e2.getMessage());
        } finally {
            // These close calls run on every path, including early failures; any stream the code
            // never reached is still null when passed here.
            IOCloseUtil.Companion.closeInputStream(is, "execute");
            IOCloseUtil.Companion.closeReader(isr, "execute");
            IOCloseUtil.Companion.closeReader(reader, "execute");
            IOCloseUtil.Companion.closeOutputStream(os, "execute");
            IOCloseUtil.Companion.closeOutputStream(dataOutputStream, "execute");
            if (connection != null) {
                connection.disconnect();
            }
        }
        return resultJson;
    }

    public byte[] postBytes(Map<String, String> headers, String strURL, byte[] paramsJson) {
        return executeRequestForBytes(headers, "POST", strURL, paramsJson);
    }

    /**
     * Follows the same flow as executeRequest, but sends a protobuf Content-Type, uses 8000 ms
     * timeouts and writes the raw byte body; a null body writes nothing.
     */
    public final byte[] executeRequestForBytes(Map<String, String> headers, String method, String strURL, byte[] body) {
        URL url = null;
        try {
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            LogUtils.logWarn("HttpClientHelper", "convertStringToURL, error httpUrl = " + strURL + ", e = " + e.getMessage());
        }
        if (url == null) {
            return null;
        }
        LogUtils.logDebug("HttpClientHelper", "execute, method = " + method + ", httpUrl = " + strURL);
        byte[] resultByte = null;
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry != null) {
                        httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Set after the caller's headers, so it overrides any Content-Type the map
                // supplies.
                httpURLConnection.setRequestProperty("Content-Type", "application/x-protobuf");
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setRequestMethod(method);
                if (body == null) {
                    os = null;
                } else {
                    os = httpURLConnection.getOutputStream();
                    os.write(body);
                }
                // When a body was written, getOutputStream has already connected, and this call
                // then has no further effect.
                httpURLConnection.connect();
                LogUtils.logDebug("HttpClientHelper", "execute connect,responseCode=" + httpURLConnection.getResponseCode());
                if (httpURLConnection.getResponseCode() == 200) {
                    is = httpURLConnection.getInputStream();
                    // getContentLength is -1 when the server sends no length header, and
                    // readStream then returns null without reading.
                    resultByte = readStream(is, httpURLConnection.getContentLength());
                    // An empty array is turned into null, so callers see null both for a failure
                    // and for an empty body.
                    if (resultByte != null && resultByte.length <= 0) {
                        resultByte = null;
                    }
                }
            }
        } catch (Exception e2) {
            LogUtils.logWarn("HttpClientHelper", "execute httpURLConnection httpUrl error. e = " + e2.getMessage());
        } finally {
            IOCloseUtil.Companion.closeInputStream(is, "execute");
            IOCloseUtil.Companion.closeOutputStream(os, "execute");
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return resultByte;
    }

    /**
     * contentLength only sizes the buffer and is not an upper bound, because reading continues
     * until the stream reports its end. A length of 500 gives a 500-byte buffer, and 5000 gives
     * 2048 bytes per read. A null stream or a length of zero or less returns null.
     */
    public final byte[] readStream(InputStream inStream, int contentLength) throws IOException {
        if (inStream == null || contentLength <= 0) {
            return null;
        }
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[contentLength >= 2048 ? 2048 : contentLength];
        while (true) {
            int len = inStream.read(buffer, 0, buffer.length);
            // With a non-empty buffer, read blocks until at least one byte arrives or returns -1
            // at the end, so this check stops only at end of stream.
            if (len <= 0) {
                break;
            }
            outstream.write(buffer, 0, len);
        }
        byte[] data = outstream.toByteArray();
        outstream.flush();
        return data;
    }

    /**
     * Works like executeRequestForBytes with a fixed POST method and a JSON Content-Type, but
     * decodes the reply as UTF-8. A missing, empty or non-200 reply gives null.
     */
    public String postJson(Map<String, String> headers, String strURL, byte[] paramsJson) {
        URL url = null;
        try {
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            LogUtils.logWarn("HttpClientHelper", "post, error httpUrl = " + strURL + ", e = " + e);
        }
        if (url == null) {
            return null;
        }
        LogUtils.logWarn("HttpClientHelper", "execute, method = POST, httpUrl = " + strURL);
        String resultJson = null;
        HttpURLConnection httpURLConnection = null;
        OutputStream os = null;
        InputStream is = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            if (httpURLConnection != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry != null) {
                        httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                // Set after the caller's headers, so it replaces any Content-Type from the map.
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setConnectTimeout(8000);
                httpURLConnection.setReadTimeout(8000);
                httpURLConnection.setRequestMethod("POST");
                if (paramsJson == null) {
                    os = null;
                } else {
                    os = httpURLConnection.getOutputStream();
                    os.write(paramsJson);
                }
                httpURLConnection.connect();
                LogUtils.logDebug("HttpClientHelper", "execute connect,responseCode=" + httpURLConnection.getResponseCode());
                if (httpURLConnection.getResponseCode() == 200) {
                    is = httpURLConnection.getInputStream();
                    // An unknown length (-1) or zero makes readStream return null, which leaves
                    // resultJson null.
                    byte[] bytes = readStream(is, httpURLConnection.getContentLength());
                    if (bytes != null && bytes.length > 0) {
                        resultJson = new String(bytes, StandardCharsets.UTF_8);
                    }
                }
            }
        } catch (Exception e2) {
            LogUtils.logWarn("HttpClientHelper", "execute httpURLConnection httpUrl error. e = " + e2);
        } finally {
            IOCloseUtil.Companion.closeInputStream(is, "postByJson");
            IOCloseUtil.Companion.closeOutputStream(os, "postByJson");
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return resultJson;
    }
}
