/*
 * Callback that receives a batch of Translate results, each paired with its query.
 */
package com.oppo.library.mt

interface ITranslateResultListener {
    fun onResult(results: List<Translate>)
}
