/*
 * Builds command maps keyed "command" and checks whether a JSON reply confirms a connection.
 */
package com.oppo.library.util

import com.google.gson.JsonObject

object Commands {

    fun createCommand(command: String): MutableMap<String, Any> = mutableMapOf("command" to command)

    fun createEnd() = createCommand("end")

    fun createStart(value: Map<String, Any>) = createCommand("start").also {
        it["params"] = value
    }

    /**
     * True only for action "text" with code 200; a missing field makes the accessor throw.
     */
    fun isConnectOk(command: JsonObject): Boolean{
        val action = command["action"].asString
        val code = command["code"].asInt
        return action == "text" &&
                code == 200
    }

}
