package provider;

import android.content.Context;

import app.registry.ClassRegistry;
import app.registry.InstanceFactory;

import engine.EngineManager;
import engine.EngineModule;

import offline.OfflineTranslateEngine;

/**
 * Reaches the offline translation engine through the module registered as "OfflineEngineImpl":
 * its createService answers the engine. Null while no such module is registered or it makes no
 * OfflineTranslateEngine.
 */
public final class OfflineEngineProvider {

    private static final String KEY = EngineManager.KEY_OFFLINE;

    private OfflineEngineProvider() {
    }

    public static OfflineTranslateEngine getEngine(Context context) {
        Class<?> cls = ClassRegistry.findClass(KEY);
        Object module = cls == null ? null : InstanceFactory.getInstance(KEY, cls);
        Object engine = module instanceof EngineModule ? ((EngineModule) module).createService(context) : null;
        return engine instanceof OfflineTranslateEngine ? (OfflineTranslateEngine) engine : null;
    }
}
