/*
 * Encodes byte audio buffers with a VoiceOpus codec and offers decoding through the same instance.
 * initComponent, under the instance lock, ensures the files data.dl and code.dl in the parent of
 * the cache directory hold the current SDK code. It then authorizes the codec with the app key,
 * secret key, code and a network flag, and tracks the result. It throws SdkException when
 * authorization fails; otherwise it sets up the encoder with the stored sample rate and channel.
 * The returned buffer size is reported by bufferedSize. doComponent, initComponent and release
 * share one lock, and setSampleChannel must come before initComponent to take effect.
 */
package com.oppo.library.component

import com.oppo.library.core.IBase
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.track.SlpTrack
import com.oppo.library.util.LogUtils
import com.oppo.library.util.StateUtils
import com.oppo.slp.BaseSlpLaodso
import com.oppo.slp.VoiceOpus
import com.sybetro.library.SlpSdk
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

class OpusComponent : IBase.IByteComponent {
    /**
     * Created on first access, which is normally initComponent.
     */
    private val opus by lazy { VoiceOpus() }

    private var samplerate = 16000
    private var channel = 1
    /**
     * Stays 1280 until initOpus returns the size for the configured sample rate and channel.
     */
    private var bufSize = 1280

    /**
     * Encodes under the instance lock shared with initComponent and release.
     */
    @Synchronized
    override fun doComponent(arg: ByteArray): ByteArray {
        return opus.encoder(arg)
    }

    fun decoder(bytes: ByteArray): ByteArray {
        return opus.decoder(bytes)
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
                // The length checks short-circuit before readLines()[0], so the first line is read
                // only from a non-empty file; both files are truncated and get the same code.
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
                BaseSlpLaodso.isSaves = true
            }
            LogUtils.e("file exist ${codeFile.exists()}-${dataFile.exists()}")
            // The last argument is 0 when the network is connected and 1 otherwise.
            val init = opus.init(
                ctx,
                SlpSdk.getAppKey(),
                SlpSdk.getSecretKey(),
                code,
                if (StateUtils.isNetworkConnected(SlpSdk.getCONTEXT())) 0 else 1
            )
            val simpleName = opus.javaClass.simpleName
            SlpTrack.create(simpleName).add("${simpleName}Auth", init)
            // Thrown before initOpus, so a failed auth leaves bufSize at its earlier value.
            if (!init) throw SdkException(ErrorType.DEFAULT_AUTH_ERROR, "$opus auth err")
            bufSize = opus.initOpus(samplerate, channel)

        }
    }

    override fun release() = synchronized(this) {
        LogUtils.e("$this release Q")
        // stopComponent does nothing here, so release in effect only calls opus.release under the
        // lock.
        stopComponent()
        opus.release()
    }

    override fun stopComponent() {}

    /**
     * Only stored; the values reach the codec at the next initComponent.
     */
    fun setSampleChannel(samplerate: Int, channel: Int) {
        this.samplerate = samplerate
        this.channel = channel
    }

    override fun bufferedSize(): Int = bufSize
}
