/*
 * Holds five strings decoded once, when the object is first used; init also makes more
 * decodeString calls whose results are discarded.
 */
package tracker

import common.decodeString

object ConfigKeys {

    val firstValue = decodeString("")
    val secondValue = decodeString("")
    val thirdValue = decodeString("")
    val fourthValue = decodeString("")
    val fifthValue: String

    init {
        decodeString("")
        decodeString("")
        decodeString("")
        decodeString("")
        fifthValue = decodeString("")
        decodeString("")
    }
}
