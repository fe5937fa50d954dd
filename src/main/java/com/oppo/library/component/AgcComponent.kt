/*
 * Runs byte audio buffers through a VoiceAgcns processor that must first be authorized.
 * initComponent, under the instance lock, makes sure the files data.dl and code.dl in the parent
 * of the cache directory both hold the current SDK code. It then initializes the processor with
 * the app key, secret key, code and a network flag, and records the result. On failure it throws
 * SdkException; on success it configures the processor with the stored sample rate, channel and
 * level. doComponent and release take the same lock, and setSampleChannel only affects the next
 * initComponent.
 */
package com.oppo.library.component

import com.oppo.library.core.IBase
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.track.SlpTrack
import com.oppo.library.util.LogUtils
import com.oppo.library.util.StateUtils
import com.oppo.slp.BaseSlpLaodso
import com.oppo.slp.VoiceAgcns
import com.sybetro.library.SlpSdk
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class AgcComponent : IBase.IByteComponent {
    /**
     * Created on first access, which is normally initComponent.
     */
    private val agcns by lazy { VoiceAgcns() }
    private var samplerate = 16000
    private var channel = 1
    private var level = 0
    /**
     * Stays 32 until initComponent stores the size returned by initAgcns; bufferedSize reports
     * this value.
     */
    private var ancnsSize = 32

    /**
     * Shares the instance monitor with initComponent and release, so processing never overlaps
     * setup or teardown.
     */
    @Synchronized
    override fun doComponent(arg: ByteArray): ByteArray {
        return agcns.process(arg)
    }

    override fun bufferedSize(): Int {
        return ancnsSize
    }

    override fun initComponent() {
        synchronized(this) {
            val ctx = SlpSdk.getCONTEXT()
            val code = SlpSdk.getCode()
            val dataFile = File(ctx.cacheDir.parentFile, "data.dl")
            val codeFile = File(ctx.cacheDir.parentFile, "code.dl")
            // Rewrite the cached code files when they are missing, empty or hold another code
            if (!dataFile.exists() || dataFile.length() == 0L || !codeFile.exists() || codeFile.length() == 0L
                || codeFile.readLines()[0] != code
            ) {
                // The length checks come before readLines()[0] and short-circuit, so the first
                // line is only read from a non-empty file; both files are truncated and get the
                // same code string.
                OutputStreamWriter(FileOutputStream(codeFile), Charsets.UTF_8).apply {
                    write(code)
                    flush()
                    close()
                }
                OutputStreamWriter(FileOutputStream(dataFile), Charsets.UTF_8).apply {
                    write(code)
                    flush()
                    close()
                }
                // Set only when the files were rewritten in this call.
                BaseSlpLaodso.isSaves = true
            }
            LogUtils.e("file exist ${codeFile.exists()}-${dataFile.exists()}")
            // The last argument is 0 when the network is connected and 1 otherwise.
            val init = agcns.init(
                ctx,
                SlpSdk.getAppKey(),
                SlpSdk.getSecretKey(),
                code,
                if (StateUtils.isNetworkConnected(SlpSdk.getCONTEXT())) 0 else 1
            )
            val simpleName = agcns.javaClass.simpleName
            // The key is built from the class name, for example "VoiceAgcns" gives
            // "VoiceAgcnsAuth".
            SlpTrack.create(simpleName).add("${simpleName}Auth", init)
            // Thrown before initAgcns, so a failed auth leaves ancnsSize at its earlier value.
            if (!init) throw SdkException(ErrorType.DEFAULT_AUTH_ERROR, "agcns auth err")
            ancnsSize = agcns.initAgcns(samplerate, channel, level)
        }
    }

    override fun release() = synchronized(this) {
        LogUtils.e("$this release")
        agcns.release()
    }

    override fun stopComponent() {}

    fun setSampleChannel(samplerate: Int, channel: Int) {
        this.samplerate = samplerate
        this.channel = channel
    }
}
