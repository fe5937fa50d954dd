/*
 * Creates and runs one config client per product. Builder.build checks the product id, picks an
 * area host, wraps named asset files as local config sources, and then either reuses a live
 * instance from ccMap or constructs a new one, registers its collaborators and calls initialize.
 * initialize loads local configs through the ConfigManager on TaskExecutor and, when the network
 * is up, requests an update list, which marks the instance initialized. Service proxies from
 * ProxyFactory resolve call adapters, converters and per-config DataProviders through this class,
 * and getOrCreateModule caches those providers in moduleCache. Collaborators are looked up by
 * class in serviceRegistry, so build registers them before initialize reads them.
 */
package cloudconfig2

import android.content.Context
import android.content.IntentFilter
import api.AreaHost
import app.locale.CallAdapter
import api.CloudApi
import api.ConfigRegion
import api.ConfigStateListener
import app.locale.Converter
import api.DataProvider
import api.DefaultStatisticHandler
import api.ExceptionHandler
import app.locale.LocalConfigFile
import api.ServiceSettings
import api.StatisticHandler
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.cloudconfig.receiver.NetStateChangeReceiver
import app.config.ConfigManager
import datasource.ConfigSettings
import device.AppInfo
import device.BuildKey
import device.DeviceParams
import device.MatchConditions
import entity.ConfigState
import cloudconfig.update.ConfigTrace
import cloudconfig.CloudCallAdapter
import impl.DatabaseDataProvider
import impl.DefaultConverter
import impl.FileDataProvider
import impl.PluginDataProvider
import impl.UrlAreaHost
import log.LogLevel
import log.Logger
import network.HttpClient
import network.NetworkCallback
import observable.Observable
import proxy.ParameterHandler
import proxy.ProxyFactory
import retry.DefaultRetryPolicy
import retry.RetryPolicy
import stat.SdkRegistry
import task.TaskExecutor
import util.DeviceInfo
import util.LogUtils
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The constructor is private, so instances come only from Builder.build. The overridden
 * reportException and trackEvent forward to handlers found in serviceRegistry.
 */
internal class CloudConfig private constructor(
    val context: Context,
    private val env: Env,
    val logger: Logger,
    fetchPolicy: Int,
    /**
     * ModuleConfig的工厂类
     */
    private val dataProviderFactory: DataProvider.Factory<*>,
    /**
     * 实体转换的工厂
     */
    private val entityConverterFactory: Converter.DefaultFactory,
    /**
     * 网络适配的工厂
     */
    private val callAdapterFactories: List<CallAdapter.Factory>,
    /**
     * 本地的配置
     */
    private val localConfigProviders: List<LocalConfigFile>,
    /**
     * 代理的服务
     */
    private val services: List<Class<*>>,
    /**
     * 产品ID
     */
    private val productId: String,

    /**
     * 密钥
     */
    productSecret: String,
    /**
     * 入参实体
     */
    private val params: MatchConditions,

    val fireUntilFetched: Boolean,

    /**
     * 是否要监听网络
     */
    private val isListenNetworkChanges: Boolean

) : ExceptionHandler, CloudApi {

    /**
     * 生成对应的converter
     */
    private val converterFactories = listOf(DefaultConverter.factory())

    /**
     * 代理的工厂
     */
    private val proxyFactory: ProxyFactory = ProxyFactory(this)

    /**
     * Holds collaborators keyed by class. A lookup for a class with nothing registered returns
     * null, and callers treat that as absent: isNetworkAvailable then reports false.
     */
    private val serviceRegistry = ServiceContainer()

    /**
     * Maps a config id to the DataProvider built by getOrCreateModule. onConfigChecked checks the
     * concrete class of the cached provider to decide whether to rebuild it.
     */
    private val moduleCache = ConcurrentHashMap<String, DataProvider<*>>()

    /**
     * Assigned only on the executor thread in initialize, and only when isListenNetworkChanges is
     * true; otherwise it stays null.
     */
    private var netStateReceiver: NetStateChangeReceiver? = null

    /**
     * Gets the match conditions as their toString form. It is shared with ConfigManager and the
     * network receiver, and it supplies the product version that onNotifyUpdate and getConfigKey
     * read.
     */
    private val configStore = ConfigSettings(
        context,
        env,
        productId,
        productSecret,
        params.toString(),
        logger,
        isListenNetworkChanges
    )

    /**
     * Created during construction with this instance, so the manager exists before initialize or
     * any update request uses it.
     */
    private val dataSourceManager =
        ConfigManager.create(this, productId, fetchPolicy, configStore, params)

    /**
     * Stays false until the refresh callback in initialize sets it. Until then refreshConfig
     * returns early, and getOrCreateModule skips the refresh step.
     */
    private val isInit = AtomicBoolean(false)

    /**
     * Passing null as the skip point makes the search start at the first converter factory.
     */
    fun <In, Out> getConverter(inType: Type, outType: Type): Converter<In, Out> {
        return nextConverter(null, inType, outType)
    }

    /**
     * Passing null as the skip point makes the search start at the first adapter factory.
     */
    fun getCallAdapterOf(returnType: Type, annotations: Array<Annotation>): CallAdapter<*, *> {
        return nextCallAdapter(null, returnType, annotations)
    }

    /**
     * Returns the first non-null adapter produced by a factory after skipTo. If none matches, it
     * throws IllegalArgumentException naming the factories it skipped and the ones it tried.
     */
    fun nextCallAdapter(
        skipTo: CallAdapter.Factory?,
        type: Type?,
        annotations: Array<Annotation>?
    ): CallAdapter<*, *> {
        // A null return type or annotation array fails here with IllegalArgumentException, before
        // any factory is asked.
        requireNotNull(type) { "returnType == null" }
        requireNotNull(annotations) { "annotations == null" }
        // indexOf gives -1 for a null or absent skipTo, so start is 0. If skipTo is at index 1,
        // the search resumes at index 2.
        val start = callAdapterFactories.indexOf(skipTo) + 1
        val count = callAdapterFactories.size
        for (i in start until count) {
            callAdapterFactories[i].createCallAdapter(type, annotations, this)?.let { return it }
        }
        val builder = StringBuilder("Could not locate call adapter for ")
            .append(type)
            .append(".\n")
        // The Skipped section is written only when a skip point was given; it lists factories 0
        // until start.
        if (skipTo != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until callAdapterFactories.size) {
            builder.append("\n   * ").append(callAdapterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Same search as nextCallAdapter, but over converterFactories. Null types are not rejected
     * here; they are passed to the factories as they are.
     */
    fun <In, Out> nextConverter(
        skipTo: Converter.Factory?,
        fromType: Type?,
        toType: Type?
    ): Converter<In, Out> {
        // converterFactories holds one entry. With skipTo null, start is 0 and that factory is
        // tried. If skipTo is that factory, start is 1, nothing is tried, and the method throws.
        val start = converterFactories.indexOf(skipTo) + 1
        val count = converterFactories.size
        for (i in start until count) {
            converterFactories[i].createConverter<In, Out>(this, fromType, toType)?.let { return it }
        }
        val builder = StringBuilder("Could not locate converter from ")
            .append(fromType).append(" to ").append(toType).append(".\n")
        if (skipTo != null) {
            builder.append("  Skipped:")
            for (i in 0 until start) {
                builder.append("\n   * ").append(converterFactories[i].javaClass.name)
            }
            builder.append('\n')
        }
        builder.append("  Tried:")
        for (i in start until converterFactories.size) {
            builder.append("\n   * ").append(converterFactories[i].javaClass.name)
        }
        throw IllegalArgumentException(builder.toString())
    }

    /**
     * Set only when requestUpdateList succeeds. Its initial value of 0 makes the first cooldown
     * and interval checks pass.
     */
    private var lastRequestTime = 0L

    /**
     * Synchronized so concurrent push notifications run these checks one at a time. It returns
     * silently when offline or within the cooldown. A pushed version of 5 against a stored 4
     * requests an update; 4 against 4 does nothing.
     */
    @Synchronized
    fun onNotifyUpdate(version: Int) {
        logInfo("notify Update :productId $productId, new version $version")
        if ((isNetworkAvailable()).not()) return
        if (isCooldownElapsed().not()) return
        val configVersion = configStore.getProductVersion()
        if (version > configVersion) requestUpdateList()

    }

    /**
     * 产品配置校验
     */
    fun onConfigChecked(configType: Int, configId: String, version: Int) {
        logInfo(
            "onConfigChecked: NetWork configType:$configType, configId:$configId, version:$version",
            "ConfigState"
        )
        // Types 1, 2 and 3 pair with the database, file and plugin providers. The module is
        // rebuilt with force when the cached provider is missing or is not of the matching class;
        // other types are only logged.
        when (configType) {
            1 -> if (moduleCache[configId] !is DatabaseDataProvider) {
                getOrCreateModule(configId, 1, true)
            }
            2 -> if (moduleCache[configId] !is FileDataProvider) {
                getOrCreateModule(configId, 2, true)
            }
            3 -> if (moduleCache[configId] !is PluginDataProvider) {
                getOrCreateModule(configId, 3, true)
            }
            else -> logInfo(
                "NewWork excation configType：$configType,configId:$configId,version:$version",
                "ConfigCheck"
            )
        }
    }

    /**
     * 刷新指定ID的配置
     */
    fun refreshConfig(configId: String) {
        if (!isInit.get()) return
        // Passes the current network state so the manager can decide how to check this config.
        dataSourceManager.checkConfigUpdate(context, configId, isNetworkAvailable())
    }

    /**
     * 调用自定义的logger
     */
    fun logInfo(message: Any?, tag: String? = "CloudConfig") {
        // A null tag or message is logged as the text "null", because toString is called on the
        // nullable value.
        logger.debug(tag.toString(), message.toString())
    }

    /**
     * 获取托管状态机
     */
    fun getStateListener(): ConfigStateListener {
        // The manager's configLoader serves as the state listener.
        return dataSourceManager.configLoader
    }

    /**
     * 获取对应的配置信息
     */
    fun getConfigTrace(configId: String): ConfigTrace {
        return dataSourceManager.traceConfig(configId)
    }

    /**
     * 获取当前配置的网络状态
     */
    fun isNetworkAvailable(): Boolean {
        // With no NetworkCallback registered this reports false, which makes every update path
        // return without requesting.
        return getRegisteredService(NetworkCallback::class.java)?.isNetworkAvailable() ?: false
    }

    /**
     * The cooldown is 90 * 1000 = 90000 ms. If the last successful request was 60 s ago, this logs
     * a warning and returns false.
     */
    private fun isCooldownElapsed(): Boolean {
        val elapsed = System.currentTimeMillis() - lastRequestTime
        return if (elapsed > 90 * 1000) {//多少秒校验一次
            true
        } else {
            logMessage(
                "you has already requested in last 90 seconds [Gateway version checker] form Gateway",
                "Update($productId)"
            )
            false
        }
    }

    /**
     * The area host is bound on the calling thread. Receiver registration, retry setup and config
     * loading run later on TaskExecutor, so isInit is still false when build returns.
     */
    private fun initialize() {
        getRegisteredService(AreaHost::class.java)?.let { host ->
            host.bind(this)
        }
        LogUtils.setLogger(logger)
        TaskExecutor.execute {
            if (isListenNetworkChanges) {
                // The permission argument limits the broadcasts this receiver accepts to senders
                // that hold that permission.
                val filter = IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
                netStateReceiver = NetStateChangeReceiver(this, configStore)
                context.registerReceiver(
                    netStateReceiver,
                    filter,
                    "android.permission.CHANGE_NETWORK_STATE",
                    null
                )
            }
            SdkRegistry.register(context, "2.3.2.5")
            getRegisteredService(RetryPolicy::class.java)?.setup(this, context, params.getCustomParams())
            // The first element of each service's config info is its config id. These ids are
            // loaded together with the local config files.
            val configIds = services.map { getConfigInfo(it).first }

            // When fireUntilFetched is false, isInit turns true before handleBlock runs. Otherwise
            // it turns true only after the update request, or at once when offline. If the request
            // fails or the device is offline, pending requests are failed instead of being left
            // waiting.
            dataSourceManager.refreshConfigs(context, localConfigProviders, configIds) { _, handleBlock ->
                if (!fireUntilFetched) {
                    isInit.set(true)
                }
                handleBlock.invoke()
                if (isNetworkAvailable()) {
                    val updateRequested = requestUpdateList()
                    isInit.compareAndSet(false, true)
                    logInfo("on ConfigInstance initialized , net checkUpdating ${if (updateRequested) "success" else "failed"}, and fireUntilFetched[$fireUntilFetched]\n")
                    if (!updateRequested) {
                        dataSourceManager.failPendingRequests()
                    }
                } else {
                    isInit.compareAndSet(false, true)
                    dataSourceManager.failPendingRequests()
                }
            }
        }
    }

    /**
     * Hands each change of the config on to the observable.
     */
    fun observe(configId: String, observable: Observable<*>) {
        // Changes to configId are passed to the given observable through the proxy factory's
        // observer registry.
        proxyFactory.observers().observe(configId, observable)
    }

    fun getConfigInfo(service: Class<*>): Pair<String, Int> {
        return proxyFactory.getConfigInfo(service)
    }

    /**
     * A non-forced refresh, so it is subject to the 120 s interval.
     */
    fun refreshAll(): Boolean {
        return tryUpdate(false)
    }

    /**
     * The && chain runs in order: network first, then interval, then request. When offline,
     * neither the interval check nor the request runs.
     */
    fun tryUpdate(force: Boolean): Boolean {
        return isNetworkAvailable() &&
                checkUpdateInterval(force) &&
                requestUpdateList()
    }

    /**
     * The timestamp moves only when the manager reports success, so a failed attempt does not
     * start a cooldown.
     */
    private fun requestUpdateList(
        configIds: List<String> = CopyOnWriteArrayList()
    ): Boolean {
        return dataSourceManager.checkAndUpdate(context, configIds).also {
            if (it) {
                lastRequestTime = System.currentTimeMillis()
            }
        }
    }

    fun isInitialized(): Boolean {
        return isInit.get()
    }

    /**
     * force bypasses the 120000 ms interval. For example, 100 s since the last success returns
     * false unless force is true.
     */
    private fun checkUpdateInterval(force: Boolean): Boolean {
        if (System.currentTimeMillis() - lastRequestTime > 120000 || force) {
            return true
        }
        return false.apply {
            logMessage(
                "you has already requested in last 90 seconds [Gateway version checker] from CheckUpdate",
                "Update($productId)"
            )
        }
    }

    /**
     * Pairs the product id with the stored product version.
     */
    fun getConfigKey(): Pair<String, Int> {
        return productId to configStore.getProductVersion()
    }

    /**
     * create proxy instance of service
     */
    fun <T> create(service: Class<T>): T {
        return proxyFactory.newProxy(service)
    }


    /**
     * A null or empty array does nothing. Otherwise it builds configs for the services' ids and
     * then calls refreshAll, which still depends on network and interval.
     */
    private fun registerServices(classes: Array<out Class<*>>?) {
        if (classes.isNullOrEmpty()) {
            return
        }
        val names = ArrayList<String>(classes.size)
        for (clazz in classes) {
            names.add(getConfigInfo(clazz).first)
        }
        dataSourceManager.buildConfigs(names)
        refreshAll()
    }

    /**
     * If no ExceptionHandler is registered, the report is dropped.
     */
    override fun reportException(msg: String, throwable: Throwable) {
        //使用同样的容器用于处理异常
        getRegisteredService(ExceptionHandler::class.java)?.reportException(msg, throwable)
    }

    /**
     * Forwards to the registered StatisticHandler with a fixed numeric id; nothing is tracked if
     * none is registered.
     */
    override fun trackEvent(
        context: Context,
        categoryId: String,
        eventId: String,
        map: Map<String, String>
    ) {
        getRegisteredService(StatisticHandler::class.java)
            ?.track(context, 20246, categoryId, eventId, map)
    }

    /**
     * Delegates parameter parsing for service methods to the proxy factory.
     */
    fun <H> parseParameterHandler(
        method: Method,
        httpMethod: Int,
        type: Type,
        annotations: Array<Annotation>,
        annotation: Annotation
    ): ParameterHandler<H> {
        return proxyFactory.parseParameterHandler(
            method,
            httpMethod,
            type,
            annotations,
            annotation
        )
    }

    fun isDebug(): Boolean {
        return env.isDebug
    }

    /**
     * Logs at warn level, unlike logInfo, which uses debug.
     */
    fun logMessage(message: Any?, tag: String?) {
        logger.warn(tag.toString(), message.toString())
    }

    private fun sdkLog(message: String) {
        logger.warn("CloudConfig", message)
    }

    /**
     * 注册服务
     */
    fun <T> registerService(clazz: Class<T>, instance: T) {
        serviceRegistry.registerService(clazz, instance)
    }


    /**
     * 动态配置服务代理的配置
     */
    fun bindServices(newProxyConfig: ServiceSettings?, vararg clazz: Class<*>) {
        // Null settings and settings equal to the default are ignored. Only non-default settings
        // reconfigure the proxies for the given classes.
        if (newProxyConfig != null && newProxyConfig != ServiceSettings.defaultSettings()) {
            proxyFactory.configure(
                newProxyConfig,
                env,
                logger,
                *clazz
            )
        }
    }

    /**
     * 通过类型获取对应的服务
     */
    fun <T> getRegisteredService(clazz: Class<T>): T? {
        return serviceRegistry.getService(clazz)
    }

    /**
     * 获取和创建对应模块
     */
    fun getOrCreateModule(moduleId: String, configType: Int, force: Boolean = false): DataProvider<*>? {
        // A new provider is built when force is set or the id is not cached; otherwise the cached
        // one is returned.
        return when {
            force || !moduleCache.containsKey(moduleId) -> getConfigTrace(moduleId).let { trace ->
                if (trace.getConfigType() == 0) {
                    trace.setConfigType(configType)
                }
                // Refreshes only after initialization, and only when the trace reports that a
                // refresh is needed.
                if (isInit.get() && trace.needsRefresh()) {
                    refreshConfig(moduleId)
                }

                val moduleInstance = dataProviderFactory.create(
                    context,
                    trace
                )

                // Only success or failure states reach the provider, which receives the id,
                // version and path. Intermediate states are ignored.
                trace.setStateChangeListener {
                    if (ConfigState.isSuccess(trace.getState())
                        || ConfigState.isFailed(trace.getState())
                    ) {
                        moduleInstance.onConfigChanged(
                            trace.getConfigId(),
                            trace.getConfigVersion(), trace.getConfigPath()
                        )
                    }
                }

                //回调版本变化的逻辑
                proxyFactory.observers().register(moduleInstance)


                // When force is set, this replaces any provider already cached for the id.
                moduleCache[moduleId] = moduleInstance

                moduleInstance

            }
            else -> moduleCache[moduleId]
        }
    }

    /**
     * build CloudConfig
     */
    class Builder {
        /*ApiEnv*/
        var env: Env = Env.RELEASE
        /*Gateway*/
        var areaHost: AreaHost? = null
        /*日志级别*/
        var logLevel = LogLevel.LEVEL_ERROR
        /*日志Hook*/
        var logHook: Logger.LogHook? = null
        /**
         * Used only in build, when no area host was set and the env is not debug.
         */
        var region = ConfigRegion.CN
        /*产品id*/
        var productId: String = ""
        /*产品密钥*/
        var productSecret: String = ""
        /*本地配置存储*/
        var localConfigProviders: MutableList<LocalConfigFile> = CopyOnWriteArrayList()
        /*本地文件名*/
        var localConfigs: Array<out String>? = null
        /*轮询策略更新*/
        var fetchPolicy = 100
        /*代理配置*/
        var proxyConfig: ServiceSettings = ServiceSettings.defaultSettings()
        /*待绑定服务*/
        var services: Array<out Class<*>>? = null
        /*ModuleConfig的工厂类*/
        var dataProviderFactory: DataProvider.Factory<*> = DataProvider.defaultFactory()
        /*匹配条件设置*/
        var params: DeviceParams = DeviceParams()

        /**
         * 实体装转换工厂
         */
        var entityConverterFactory: Converter.DefaultFactory = DefaultConverter.entityFactory()
        /*网络适配的工厂*/
        var callAdapterFactories: MutableList<CallAdapter.Factory> = CopyOnWriteArrayList()

        /**
         * Decides whether initialize marks the instance initialized before or after the first
         * update request.
         */
        var fireUntilFetched: Boolean = false

        /**
         * This and the handler fields below are registered as services in build; for an existing
         * instance they are only compared.
         */
        var networkCallback: NetworkCallback = NetworkCallback.defaultCallback()
        var retryPolicy: RetryPolicy? = null
        var exceptionHandler: ExceptionHandler? = null
        var statisticHandler: StatisticHandler? = null

        var httpClient: HttpClient = HttpClient.defaultClient()
        /**
         * When true, initialize registers a connectivity receiver.
         */
        var listenNetworkChanges = false


        /**
         * The CloudCallAdapter factory is added first, so nextCallAdapter tries it before any
         * factory added later.
         */
        init {
            callAdapterFactories.add(CloudCallAdapter.getFactory())
        }

        /**
         * 具体的业务
         */
        fun setServices(proxyConfig: ServiceSettings?, vararg clazz: Class<*>): Builder {
            // The services array is replaced; a null proxyConfig keeps the current setting.
            this.services = clazz
            proxyConfig?.let {
                this.proxyConfig = it
            }

            return this
        }

        fun setFireUntilFetched(): Builder {
            this.fireUntilFetched = true
            return this
        }

        /**
         * add local config
         */
        fun setLocalConfigs(vararg localConfigs: String): Builder {
            this.localConfigs = localConfigs
            return this
        }

        /**
         * set log level
         */
         fun setLogLevel(logLevel: LogLevel): Builder {
            this.logLevel = logLevel
            return this
        }

        /**
         * add LogHook
         */
         fun setLogHook(hook: Logger.LogHook): Builder {
            this.logHook = hook
            return this
        }

        /**
         * set NetworkCallback
         */
         fun setNetworkCallback(networkCallback: NetworkCallback): Builder {
            this.networkCallback = networkCallback
            return this
        }

        /**
         * set apiEnv of cloudConfig, a debug env also sets the verbose log level
         */
         fun setEnv(env: Env): Builder {
            // A debug env raises the log level to verbose; a later setLogLevel call overrides
            // that.
            this.env = env
            if (env.isDebug) {
                setLogLevel(LogLevel.LEVEL_VERBOSE)
            }
            return this
        }

        /**
         * set areaHost of cloudConfig
         */
         fun setAreaHost(areaHost: AreaHost): Builder {
            this.areaHost = areaHost
            return this
        }

        /**
         * set productEntity for cloudConfig,it's [necessary].
         */
         fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setParams(params: DeviceParams): Builder {
            this.params = params
            return this
        }

        fun build(context: Context): CloudConfig {
            // A blank id such as "  " throws before anything is built or cached.
            if (productId.isBlank()) {
                throw IllegalArgumentException("ensure you have set correct product id before use configs!")
            }
            // With no host set, a debug env uses the test update URL; otherwise the region's host
            // is used.
            areaHost ?: let {
                areaHost = if (env.isDebug) {
                    UrlAreaHost(env.testUpdateUrl())
                } else {
                    region.areaHost()
                }
            }
            // Each name becomes a provider that opens the asset only when readContent is called. A
            // missing asset throws from open to the caller of readContent.
            localConfigs?.forEach {name->
                localConfigProviders.add(object : LocalConfigFile {
                    override fun readContent(): ByteArray? {
                        return context.applicationContext.assets.open(name).let {
                            val rst = it.readBytes()
                            it.close()
                            rst
                        }
                    }
                })
            }
            // The log tag includes the product id, so output from different instances can be told
            // apart.
            val logger =
                Logger(logLevel,
                    "NearX.CloudConfig($productId)"
                )

            logHook?.let {
                logger.setLogHook(it)
            }
            // The cache key comes from the params and the product id. If a live instance exists,
            // applyToExisting runs and that instance is returned; the other Builder settings are
            // not used to construct anything.
            return params.buildKey(productId).let { key ->
                ccMap[key]?.get()?.also {
                    applyToExisting(it)
                } ?: CloudConfig(
                    context.applicationContext,
                    env,
                    logger,
                    fetchPolicy,
                    dataProviderFactory,
                    entityConverterFactory,
                    callAdapterFactories,
                    localConfigProviders,
                    services?.toList() ?: CopyOnWriteArrayList(),
                    productId,
                    productSecret,
                    buildMatchConditions(params, context),
                    fireUntilFetched,
                    listenNetworkChanges
                ).apply {
                    /*cache cloudInfo to Map*/
                    ccMap[key] =
                        WeakReference(this)
                    // Falls back to DefaultStatisticHandler when none was given. An
                    // ExceptionHandler is registered only if one was set.
                    registerService(
                        StatisticHandler::class.java,
                        statisticHandler ?: DefaultStatisticHandler(context.applicationContext, logger)
                    )
                    exceptionHandler?.let {
                        registerService(ExceptionHandler::class.java, it)
                    }
                    registerService(HttpClient::class.java, httpClient)
                    // The !! holds because areaHost was filled in above when it was null.
                    registerService(AreaHost::class.java, areaHost!!)
                    registerService(
                        RetryPolicy::class.java,
                        retryPolicy ?: DefaultRetryPolicy()
                    )
                    registerService(NetworkCallback::class.java, networkCallback)

                    // Services are bound before initialize, which reads their config ids.
                    if (!this@Builder.services.isNullOrEmpty()) {
                        bindServices(proxyConfig, *this@Builder.services!!)
                    }
                    // Called last, because it reads the AreaHost, RetryPolicy and NetworkCallback
                    // registered just above.
                    initialize()
                }
            }
        }

        /**
         * The region is trimmed and uppercased, so " cn " becomes "CN". buildVersion keeps its
         * last four digits: 123456 becomes 3456. A missing client id becomes an empty string.
         */
        fun buildMatchConditions(
            params: DeviceParams,
            context: Context
        ): MatchConditions {
            return AppInfo(context).let { info ->
                MatchConditions(
                    DeviceInfo.getClientId(context) ?: "",
                    params.getRegion().trim().uppercase(),
                    info.getPackageName(),
                    info.getVersionCode(),
                    params.getModel(),
                    params.getBrand(),
                    appVersionName = info.getVersionName(),
                    buildVersion = params.getBuildVersion() % 10000,
                    customParams = params.getCustomParams().toMap()
                )
            }
        }

        /**
         * For most settings this only logs a mismatch with the cached instance. It does apply a
         * new log hook, binds services when proxyConfig is non-default, and registers the
         * services.
         */
        fun applyToExisting(exist: CloudConfig) {
            // Envs are compared by ordinal, and the existing env is kept either way.
            if (env.ordinal != exist.env.ordinal) {
                exist.sdkLog(
                    "you have set different apiEnv with same cloudInstance[$productId], current env is ${exist.env}"
                )
            }
            if (httpClient != exist.getRegisteredService(HttpClient::class.java)) {
                exist.sdkLog(
                    "you have reset httpClient with cloudInstance[$productId]"
                )
            }
            // If the handler is null, let yields null, which is not equal to false, so an unset
            // handler is not reported as a reset.
            if (exceptionHandler?.let {
                    it == exist.getRegisteredService(ExceptionHandler::class.java)
                } == false) {
                exist.sdkLog(
                    "you have reset ExceptionHandler with cloudInstance[$productId]"
                )
            }
            if (statisticHandler?.let {
                    it == exist.getRegisteredService(StatisticHandler::class.java)
                } == false) {
                exist.sdkLog(
                    "you have reset StatisticHandler with cloudInstance[$productId]"
                )
            }
            if (retryPolicy?.let {
                    it == exist.getRegisteredService(RetryPolicy::class.java)
                } == false) {
                exist.sdkLog(
                    "you have reset IRetryPolicy with cloudInstance[$productId]"
                )
            }
            if (networkCallback != exist.getRegisteredService(NetworkCallback::class.java)) {
                exist.sdkLog(
                    "you have reset INetworkCallback with cloudInstance[$productId]"
                )
            }
            if (dataProviderFactory != exist.dataProviderFactory) {
                exist.sdkLog(
                    "you have set different dataProviderFactory with same cloudInstance[$productId].."
                )
            }
            if (entityConverterFactory != exist.entityConverterFactory) {
                exist.sdkLog(
                    "you have set different entityConverterFactory with same cloudInstance[$productId].."
                )
            }
            if (callAdapterFactories != exist.callAdapterFactories) {
                exist.sdkLog(
                    "you have set different entityAdaptFactories with same cloudInstance[$productId].."
                )
            }
            logHook?.let {
                exist.logger.setLogHook(it)
            }

            if (proxyConfig != ServiceSettings.defaultSettings()) {
                if (!services.isNullOrEmpty()) {
                    exist.bindServices(proxyConfig, *services!!)
                }
            }

            exist.registerServices(services)
            exist.logger.info("CloudConfig", "use cached cloudConfig Instance...")
        }
    }


    companion object {
        /**
         * Holds weak references, so an entry can outlive its instance. build treats a cleared
         * reference like a missing one and stores a new instance under the same key.
         */
        val ccMap: ConcurrentHashMap<BuildKey, WeakReference<CloudConfig>> by lazy {
            ConcurrentHashMap<BuildKey, WeakReference<CloudConfig>>()
        }
    }


}
