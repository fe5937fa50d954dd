/*
 * Wraps a tracking SDK so that events are filed by category and type and carry shared global
 * attributes. init configures the SDK once. build(category) returns one cached TrackBuild per
 * category and registers it with TrackApi. TrackBuild.create gives a Tracks, which names each
 * event "<type>_<TYPE name>" and commits it through TrackBuild. TrackBuild also acts as the SDK's
 * throwable filter: it reports stack traces that mention a registered package. Registered
 * packages, cached builds and global attributes live in plain collections shared by every build
 * and tracker.
 */
package com.oppo.library.track

import android.app.Application
import android.content.Context
import android.os.Build
import com.heytap.nearx.track.AreaCode
import com.oppo.library.openid.DeviceUtil
import trackapi.TrackApi
import tracker.Environment
import screen.ScreenProperties
import app.track.BuildInfo
import app.track.OpenId
import app.track.TrackContext
import tracksdk.TrackModule
import app.track.TrackSdk
import app.track.TrackSdk.TrackConfig.TrackConfigBuilder
import java.io.ByteArrayOutputStream
import java.io.PrintWriter
import java.nio.charset.Charset

object TrackUtils {

    enum class TYPE {
        DEFAULT,
        EXCEPTION,
        LOG
    }

    /**
     * Substrings matched against stack-trace text in filter; while the set is empty, no throwable
     * is reported.
     */
    private val exceptionPackageName = LinkedHashSet<String>()

    @JvmStatic
    fun addExceptionPackage(packageName: String){
        exceptionPackageName.add(packageName)
    }

    private val buildMap = LinkedHashMap<String, TrackBuild>()

    /**
     * Repeated calls with the same category return the same instance, so TrackApi.register runs
     * once per category.
     */
    @JvmStatic
    fun build(category: String): TrackBuild =
        buildMap[category] ?: TrackBuild(category).also {
            TrackApi.register(it)
            buildMap[category] = it
        }

    /**
     * Description get exception stack information。
     */
    private fun getExceptionString(exception: Throwable): String {
        // The trace is printed into memory (initial capacity 10 KB, growing as needed) and decoded
        // with the platform default charset; the flush pushes the writer's buffered text into the
        // stream before it is read.
        val stream = ByteArrayOutputStream(10 * 1024)
        val writer = PrintWriter(stream)
        exception.printStackTrace(writer)
        writer.flush()
        writer.close()
        return String(stream.toByteArray(), Charset.defaultCharset())
    }

    /**
     * Description initialize TrackSDK。
     */
    @JvmStatic
    fun init(ctx: Context) {
        // Later calls do nothing once the SDK reports itself initialized; the application context
        // must be an Application or the cast throws.
        if (!TrackSdk.isInitialized) {
            TrackSdk.setDebug(true)
            TrackSdk.init((ctx.applicationContext as Application),
                TrackConfigBuilder()
                    .setEnv(Environment.RELEASE)
                    .setBuildInfo(Info(ctx))
            )
        }
    }

    fun getClientId(ctx: Context): String = DeviceUtil.getDeviceID(ctx)

    /**
     * Fixed build info: region and area code CN, no SSO id or open id, client id from the device
     * id, and Build.BRAND as the local id.
     */
    class Info(private val ctx: Context) : BuildInfo {

        override fun getRegion(): String = "CN"

        override fun getSSOID(): String? = null

        override fun getAreaCode(): AreaCode = AreaCode.CN

        override fun getClientId(): String = TrackUtils.getClientId(ctx)

        override fun getOpenId(): OpenId? = null

        override fun getLocalIdFromSD(): String? = Build.BRAND
    }

    /**
     * Copied into each builder when obtain or obtainDuration creates it, so later changes do not
     * reach builders already made; adding an existing key replaces its value.
     */
    private val globalMaps = LinkedHashMap<String, String>()

    /**
     * Description add global attributes。
     */
    @JvmStatic
    fun addGlobalData(key: String, value: String) {
        globalMaps[key] = value
    }

    @JvmStatic
    fun findGlobalData(key: String): Boolean {
        return globalMaps.containsKey(key)
    }

    /**
     * Description delete global attributes。
     */
    @JvmStatic
    fun removeGlobalData(key: String) {
        globalMaps.remove(key)
    }

    /**
     * Description statistics build。
     */
    open class TrackBuild internal constructor(private val category: String) : TrackModule {

        /**
         * The returned Tracks uses this build's category, and type becomes the first part of each
         * event name.
         */
        fun create(type: String) = Tracks(this, type)

        /**
         * For example, type "login" with TYPE.LOG gives event "login_LOG" in this category, with
         * every global attribute already added.
         */
        internal fun obtain(type: String, typeName: String) =
            TrackApi.EventBuilder.create(category, "${type}_$typeName").also { builder ->
                globalMaps.forEach {
                    builder.add(it.key, it.value)
                }
            }

        internal fun obtainDuration(type: String, typeName: String) =
            TrackApi.DurationBuilder.create(category, "${type}_$typeName").also { builder ->
                globalMaps.forEach {
                    builder.add(it.key, it.value)
                }
            }

        /**
         * The caller's entries are added after the globals, and the event is committed at once.
         */
        internal fun add(type: String, maps: Map<String, Any>, typeName: String) {
            obtain(type, typeName).apply {
                maps.forEach {
                    this.add(it.key, it.value)
                }
            }.commit()
        }

        override fun getKvProperties(): ScreenProperties {
            return object : ScreenProperties {}
        }

        override fun getModuleVersion(): String {
            return "1.0"
        }

        /**
         * Always returns false. A matching trace is committed as event "exception_err" with the
         * full trace under "err"; non-matching traces and null throwables are not reported.
         */
        override fun filter(thread: Thread?, throwable: Throwable?): Boolean {
            if(throwable != null) {
                val stackTrace = getExceptionString(throwable)
                if(exceptionPackageName.any { stackTrace.contains(it) }.not()){
                    return false
                }
                add("exception", mapOf("err" to stackTrace), "err")
            }
            return false
        }
    }


    /**
     * Description statistics instance。
     */
    class Tracks internal constructor(private val build: TrackBuild, private val type: String) {

        /**
         * Description add statistics attribute。
         */
        fun add(key: String, obj: Any, typeEnum: TYPE = TYPE.DEFAULT): Tracks {
            // Each call commits its own one-attribute event rather than collecting attributes.
            add(mapOf(key to obj), typeEnum)
            return this
        }
        /**
         * Description add abnormal statistics attribute。
         */
        fun addException(exception: Throwable, maps: MutableMap<String, Any> = mutableMapOf()): Tracks {
            // This writes into the caller's map. The whole map then becomes the value of a single
            // "err" attribute of event "<type>_EXCEPTION".
            maps["exception"] = getExceptionString(exception)
            add(
                "err",
                maps,
                TYPE.EXCEPTION
            )
            return this
        }
        /**
         * Description add log statistics。
         */
        fun addLog(log: String): Tracks {
            // Commits event "<type>_LOG" with the text under "log".
            add("log",
                log,
                TYPE.LOG
            )
            return this
        }
        /**
         * Description get statistics build。
         */
        fun obtain(typeEnum: TYPE = TYPE.DEFAULT) = build.obtain(this.type, typeEnum.name)

        /**
         * Description get duration statistics build。
         */
        fun obtainDuration(typeEnum: TYPE = TYPE.DEFAULT) = build.obtainDuration(this.type, typeEnum.name)

        /**
         * Asks the SDK context to report collected statistics; nothing happens when there is no
         * instance.
         */
        fun push() {
            TrackContext.instance()?.reportStatistics()
        }

        /**
         * Description add statistics map。
         */
        fun add(maps: Map<String, Any>, typeEnum: TYPE = TYPE.DEFAULT) {
            // Commits immediately under "<type>_<TYPE name>".
            build.add(this.type, maps, typeEnum.name)
        }
    }
}
