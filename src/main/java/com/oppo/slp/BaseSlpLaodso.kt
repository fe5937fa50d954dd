/*
 * Runs a native authorisation check. init keeps the SDK's auth code in two files in the parent of
 * the cache directory, then calls the native init with the app key, secret key, code and a network
 * flag. The native result is recorded with SlpTrack under the runtime class's simple name and
 * returned. The companion flag isSaves turns true after any rewrite of the files.
 */
package com.oppo.slp

import android.content.Context
import com.oppo.library.track.SlpTrack
import com.oppo.library.util.LogUtils
import com.oppo.library.util.StateUtils
import com.sybetro.library.SlpSdk
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter

open class BaseSlpLaodso {

    companion object {

        // Once the flag is true it can no longer be changed
        @JvmStatic
        var isSaves: Boolean = false
            set(value) {
                if (field) {
                    return
                }
                field = value
            }
    }

    @Throws(IOException::class)
    fun init(): Boolean {
        val context: Context = SlpSdk.getCONTEXT()
        val authcode = SlpSdk.getCode()

        val dataname = "data.dl"
        val codeb = File(context.cacheDir.parentFile, dataname)
        val codeat: String = "code.dl"
        val codea = File(context.cacheDir.parentFile, codeat)
        // Both files are rewritten together, so afterwards they hold the same code.
        if (!codeb.exists() || codeb.length() == 0L || !codea.exists() || codea.length() == 0L) {
            OutputStreamWriter(FileOutputStream(codea), Charsets.UTF_8).run {
                write(authcode)
                flush()
                close()
            }
            OutputStreamWriter(FileOutputStream(codeb), Charsets.UTF_8).run {
                write(authcode)
                flush()
                close()
            }
            isSaves = true
        } else {
            val infos: List<String> = codea.readLines()
            // Only the first line of code.dl is compared with the current code, and data.dl's
            // content is never read.
            if (infos[0] != authcode) {
                OutputStreamWriter(FileOutputStream(codea), Charsets.UTF_8).run {
                    write(authcode)
                    flush()
                    close()
                }
                OutputStreamWriter(FileOutputStream(codeb), Charsets.UTF_8).run {
                    write(authcode)
                    flush()
                    close()
                }
                isSaves = true
            }
        }
        LogUtils.e("file exist " + codea.exists() + "-" + codeb.exists())
        val appkey = SlpSdk.getAppKey()
        val token = SlpSdk.getSecretKey()
        // netstate is 1 when there is no network connection
        val data = init(
            context, appkey, token, authcode,
            if (StateUtils.isNetworkConnected(SlpSdk.getCONTEXT())) 0 else 1
        )
        val className = javaClass.simpleName
        // The event key is the class name plus "Auth". For example, a LibMt instance records
        // "LibMtAuth".
        SlpTrack.create(className).add(className + "Auth", data)
        return data;
    }

    /**
     * It is open so a subclass can redeclare it as its own native method, which then binds under
     * that subclass's name.
     */
    open external fun init(
        context: Context, appkey: String, token: String, authcode: String, netstate: Int
    ): Boolean
}
