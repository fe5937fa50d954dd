/*
 * Lists the SDK's error kinds, each with a display text and a negative code; ErrorInfo puts the
 * constant name and text into its message.
 */
package com.oppo.library.exception

enum class ErrorType(val msg: String, val code: Int) {
    VOICE_MAGIC_ERROR("Voice Magic ERROR", -50001),
    MT_OFFLINE_ERROR("MT_OFFLINE_ERROR", -40001),
    ASR_ERROR("ASR_ERROR", -30001),
    VAD_ERROR("VAD_ERROR", -30100),
    WAKEUP_ERROR("WAKEUP_ERROR", -30101),
    TTS_ERROR("TTS_ERROR", -20001),
    /**
     * Fallback for any throwable left unclassified.
     */
    DEFAULT_ERROR("CRASH Error", -10000),
    DEFAULT_AUTH_ERROR("Verification Error", -10001),
    DEFAULT_NETWORK_ERROR("Network Error", -10002),
    DEFAULT_PERMISSION_ERROR("Not Permission", -10003),
    DEFAULT_JNI_ERROR("Load Jni .so Error",-10004),
    DEFAULT_MIC_OCCUPY_ERROR("Mic occupy",-10005)
}
