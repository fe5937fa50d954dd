package engine;

import android.content.Context;

/**
 * A module with a lifecycle: EngineManager inits it once when the service starts and destroys it
 * with the service. createService hands out the module's working object.
 */
public interface EngineModule {
    Object createService(Context context);

    void init();

    void destroy();

    boolean isAvailable();
}
