/*
 * Supported translation languages, each with a Chinese display name and two language codes.
 */
package com.oppo.library.mt

enum class Language(val typeName: String, val code: String,val pcode: String) {
    CHINESE("中文","zh-CHS","zh"),
    ENGLISH("英文","en","en"),
    KOREAN("韩文","ko","ko"),
    FRENCH("法文","fr","fr"),
    JAPANESE("日文","ja","ja"),
    SPANISH("西班牙文","es","es"),
    Vietnamese("越南文","vi","vi"),
    INDO("印地文","hi","hi");



    /**
     * An instance method, so any constant can be the receiver; it matches the Chinese display name
     * exactly and returns null for anything unlisted.
     */
    fun getLanguageOfName(name: String): Language? {
        return when (name) {
            CHINESE.typeName -> CHINESE
            KOREAN.typeName -> KOREAN
            FRENCH.typeName -> FRENCH
            JAPANESE.typeName -> JAPANESE
            SPANISH.typeName -> SPANISH
            Vietnamese.typeName -> Vietnamese
            ENGLISH.typeName -> ENGLISH
            INDO.typeName -> INDO
            else -> null
        }
    }
}
