/*
 * Native translation binding that loads the SlpTranslate library when the class initialises.
 * loadModel returns a Long handle, which translate and destory take as their first argument.
 */
package com.oppo.yyyy.mt

import android.content.Context
import com.oppo.library.util.Systemload
import com.oppo.slp.BaseSlpLaodso

class LibMt : BaseSlpLaodso() {

    //context -> SlpSdk.getCONTEXT()
    //appkey -> SlpSdk.getAppKey()
    //authcode -> SlpSdk.getCode()
    //token -> SlpSdk.getSecretKey()
    override external fun init(
        context: Context, appkey: String, token: String, authcode: String, netstate: Int
    ): Boolean

    external fun loadModel(path: String): Long
    external fun destory(obj: Long): Int
    external fun translate(obj: Long, text: String): String




    companion object {
        init {
            Systemload.load("SlpTranslate")
        }
    }
}
