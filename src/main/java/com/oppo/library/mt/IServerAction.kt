/*
 * Contract for translating one or several Parameters, delivering the results to a listener.
 */
package com.oppo.library.mt

interface IServerAction {

    fun translate(params: Parameters, listener: ITranslateResultListener): Boolean
    fun translateList(params: List<Parameters>, listener: ITranslateResultListener): Boolean
}
