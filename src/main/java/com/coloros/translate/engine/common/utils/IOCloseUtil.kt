/*
 * Closes an input stream, output stream or reader that may be null, so callers can clean up
 * without writing their own try/catch. A null argument is logged as a warning. An IOException from
 * close() is logged as an error tagged with the caller's method label. Neither case throws.
 */
package com.coloros.translate.engine.common.utils

import translate.util.LogUtils
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Reader

/**
 * @Description 关闭流的处理
 */
class IOCloseUtil {
    companion object {
        private const val TAG = "IOCloseUtil"

        /**
         * @Description 关闭输入流
         * @param inputStream 输入流
         */
        fun closeInputStream(inputStream: InputStream?, method: String) {
            // Only IOException is caught, so any other exception thrown by close() still reaches
            // the caller.
            try {
                if (inputStream != null) {
                    inputStream.close()
                } else {
                    LogUtils.logWarn(TAG, "safeClose() inputStream is null")
                }
            } catch (e: IOException) {
                LogUtils.logError(TAG, "safeClose() $method inputStream close :" + e.message)
            }
        }

        /**
         * @Description 关闭输出流
         * @param outputStream 输出流
         */
        fun closeOutputStream(outputStream: OutputStream?, method: String) {
            try {
                if (outputStream != null) {
                    outputStream.close()
                } else {
                    LogUtils.logWarn(TAG, "safeClose() outputStream is null")
                }
            } catch (e: IOException) {
                LogUtils.logError(TAG, "safeClose() $method outputStream close :" + e.message)
            }
        }

        /**
         * @Description 关闭读取流
         * @param reader 读取流
         */
        fun closeReader(reader: Reader?, method: String) {
            try {
                if (reader != null) {
                    reader.close()
                } else {
                    LogUtils.logWarn(TAG, "safeClose() reader is null")
                }
            } catch (e: IOException) {
                LogUtils.logError(TAG, "safeClose() $method reader close :" + e.message)
            }
        }


    }
}
