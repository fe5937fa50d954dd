/*
 * One translation result, kept with the Parameters that produced it.
 */
package com.oppo.library.mt

data class Translate(val translate: String, val queryParams: Parameters)
