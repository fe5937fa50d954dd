package engine;

import android.content.Context;
import android.os.Binder;

import app.registry.ClassRegistry;
import app.registry.InstanceFactory;

import com.coloros.translate.engine.IAsrEngine;
import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITtsEngine;

import factory.EngineFactory;
import provider.IEngineFactory;
import translate.util.LogUtils;
import translate.util.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Makes the engines TranslateService hands out, through the factories that the
 * translate.engines registrars put in ClassRegistry, and keeps them per client package so that
 * clearMap and release can destroy them. A kind whose factory is not registered answers null.
 */
public class EngineManager {
    private static final String TAG = "EngineManager";

    /** The keys the registrars write. */
    public static final String KEY_ONLINE = "OnlineEngineImpl";
    public static final String KEY_TTS = "TtsEngineImpl";
    public static final String KEY_ASR = "AsrEngineImpl";
    public static final String KEY_OFFLINE = "OfflineEngineImpl";

    private final Map<String, List<Object>> mEngines = new HashMap<>();
    private EngineModule mOfflineModule;

    public EngineManager() {
        // The ASR and TTS engines post their work and callbacks to these threads.
        ThreadPoolUtil.startThreads();
        // Each registrar names its engine's class in the ClassRegistry under its key.
        translate.engines.OnlineEngineRegistrar.register();
        translate.engines.TtsEngineRegistrar.register();
        translate.engines.AsrEngineRegistrar.register();
        translate.engines.OfflineEngineRegistrar.register();
        Object offline = factory(KEY_OFFLINE);
        if (offline instanceof EngineModule && ((EngineModule) offline).isAvailable()) {
            mOfflineModule = (EngineModule) offline;
            mOfflineModule.init();
        }
    }

    private static Object factory(String key) {
        Class<?> cls = ClassRegistry.findClass(key);
        if (cls == null) {
            LogUtils.logWarn(TAG, key + " is not registered");
            return null;
        }
        return InstanceFactory.getInstance(key, cls);
    }

    /** The package of the binder caller; the uid as text when it has none. */
    private static String callerPackage(Context context) {
        int uid = Binder.getCallingUid();
        String[] packages = context.getPackageManager().getPackagesForUid(uid);
        return packages != null && packages.length > 0 ? packages[0] : String.valueOf(uid);
    }

    private Object fromEngineFactory(String key, Context context, String engineId) {
        Object factory = factory(key);
        if (!(factory instanceof IEngineFactory)) {
            return null;
        }
        String pkg = callerPackage(context);
        return keep(pkg, ((IEngineFactory) factory).createEngine(context, engineId, pkg));
    }

    private Object keep(String pkg, Object engine) {
        if (engine != null) {
            synchronized (mEngines) {
                mEngines.computeIfAbsent(pkg, k -> new ArrayList<>()).add(engine);
            }
        }
        return engine;
    }

    public IAsrEngine createAsrEngine(Context context, String engineId) {
        Object engine = fromEngineFactory(KEY_ASR, context, engineId);
        return engine instanceof IAsrEngine ? (IAsrEngine) engine : null;
    }

    public IRtasrEngine createRtasrEngine(Context context, String type) {
        Object engine = fromEngineFactory(KEY_ASR, context, type);
        return engine instanceof IRtasrEngine ? (IRtasrEngine) engine : null;
    }

    public ITranslateEngine createTranslateEngine(Context context, String engineId) {
        Object engine = fromEngineFactory(KEY_ONLINE, context, engineId);
        return engine instanceof ITranslateEngine ? (ITranslateEngine) engine : null;
    }

    public ITtsEngine createTtsEngine(Context context, String engineId) {
        Object factory = factory(KEY_TTS);
        if (!(factory instanceof EngineFactory)) {
            return null;
        }
        Object engine = keep(callerPackage(context), ((EngineFactory) factory).create(context));
        return engine instanceof ITtsEngine ? (ITtsEngine) engine : null;
    }

    /** The online factory answers the listener with the languages it supports. */
    public void registerListener(Context context, IRegisterListener listener) {
        Object factory = factory(KEY_ONLINE);
        if (factory instanceof IEngineFactory) {
            ((IEngineFactory) factory).getSupportLanguage(listener);
        }
    }

    /** Destroys the engines handed to the client package. */
    public void clearMap(Context context, String clientPkg) {
        List<Object> engines;
        synchronized (mEngines) {
            engines = mEngines.remove(clientPkg);
        }
        destroy(engines);
    }

    private static void destroy(List<Object> engines) {
        if (engines == null) {
            return;
        }
        for (Object engine : engines) {
            if (engine instanceof Engine) {
                ((Engine) engine).destroy();
            }
        }
    }

    /**
     * Destroys every engine and the offline module, lets the request thread run the teardown the
     * engines posted (for at most two seconds), then stops the threads.
     */
    public void release() {
        List<Object> all = new ArrayList<>();
        synchronized (mEngines) {
            mEngines.values().forEach(all::addAll);
            mEngines.clear();
        }
        destroy(all);
        if (mOfflineModule != null) {
            mOfflineModule.destroy();
        }
        CountDownLatch drained = new CountDownLatch(1);
        ThreadPoolUtil.postRequest(drained::countDown);
        try {
            drained.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ThreadPoolUtil.stopThreads();
    }
}
