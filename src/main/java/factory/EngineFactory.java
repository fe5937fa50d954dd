package factory;

import android.content.Context;

/**
 * Makes one engine per call.
 */
public interface EngineFactory {
    Object create(Context context);
}
