/*
 * Abstract base for the translation server setup, supplying a data reader that yields nothing,
 * plus a tag; modelPath starts empty.
 */
package com.oppo.library.mt

import com.oppo.library.audio.ActionReadObjImp
import com.oppo.library.core.IBase
import com.oppo.library.core.Server

abstract class MtBuild : Server<List<Parameters>, String, TranslateOfflineServer>() {
    var modelPath: String = ""


    override fun createDefaultDataAction(): IBase.IActionReadObj<List<Parameters>> {
        return object : ActionReadObjImp<List<Parameters>>() {
            /**
             * There is no default input, so this returns null.
             */
            override fun dataRead(): MutableList<Parameters>? {
               return null
            }

            override fun release() {
            }
        }
    }
    override val serverTag: String = "TranslateServer"

}
