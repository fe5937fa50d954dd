/*
 * Serves the provider interface in two ways: it fetches the supported language list through a
 * network API and hands it to a registration listener as one comma-joined string, and it builds a
 * translation engine for a given engine id. Both engines it can return are built with the
 * application context, not the context passed in.
 */
package com.coloros.translate.engine.online;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.translate.engine.IRegisterListener;
import com.coloros.translate.engine.common.net.ResponseBean;

import network.ServiceLocator;

import provider.IEngineFactory;

import translate.util.LogUtils;

public class EngineFactory implements IEngineFactory {

    @Override
    public void getSupportLanguage(final IRegisterListener listener) {
        StringBuilder supportLanguages = new StringBuilder();
        try {
            // Runs synchronously on the calling thread via execute(); if this or any later step
            // throws, the error is logged and the listener is not called.
            ResponseBean<InstituteTranslateWrapper.AliTranslateSDK.AliSupportTranslateLanguage> resp = ServiceLocator.getInstance().create(LanguageApi.class)
                    .getSupportLanguage().execute().getBody();
            if (resp != null) {
                SupportLanguage.SupportLanguageConfig config = resp.data.config;
                if (config != null && config.languages != null) {
                    // For example, languages holding en and ja become the single string "en,ja".
                    supportLanguages.append(TextUtils.join(",", config.languages));
                } else {
                    LogUtils.logDebug("OnlineEngineImpl", "getSupportLanguage config is null");
                }
            }
            // Also reached when the body is null or the config has no languages, and then code 100
            // comes with an empty string.
            listener.callback(100, supportLanguages.toString());
        } catch (Exception e) {
            LogUtils.logError("OnlineEngineImpl", "getSupportLanguage e = " + e);
        }
    }

    @Override
    public Object createEngine(Context context, String engineId, String pkgName) {

        // A null id throws NullPointerException from the string switch; any id other than the
        // first two cases gets the mixed engine.
        switch (engineId) {
            case "institute":
            case "ali":
                return new ColorOnlineTranslateEngine(context.getApplicationContext());
            default:
                return new MixTranslateEngine(context.getApplicationContext());
        }
    }

}
