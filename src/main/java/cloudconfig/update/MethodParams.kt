package cloudconfig.update

import proxy.ParameterHandler

/** A parsed service method: its name and one parameter handler per argument. */
class MethodParams(private val name: String, private val paramHandlers: List<ParameterHandler<*>?>?) {
    fun getName(): String = name

    fun getParamHandlers(): List<ParameterHandler<*>?>? = paramHandlers
}
