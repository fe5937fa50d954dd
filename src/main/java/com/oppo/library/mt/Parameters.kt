/*
 * One translation request: the text plus its source and target languages.
 */
package com.oppo.library.mt

data class Parameters(val query: String, val from: Language, val to: Language)
