package provider;

import android.content.Context;

import com.coloros.translate.engine.IRegisterListener;

/**
 * Makes an engine for an engine id (or type) and the client package that asked for it, and tells
 * a listener which languages it supports.
 */
public interface IEngineFactory {
    void getSupportLanguage(IRegisterListener listener);

    Object createEngine(Context context, String engineId, String pkgName);
}
