/*
 * Adapts an offline translation SDK to OfflineTranslateEngine. Client language codes become SDK
 * Language values by matching either code form. A pair is served only when OfflinePaths reports it
 * supported; otherwise the callback's error method fires. translate wraps one text as a list.
 * translateList builds one request per text, runs them through the engine manager for the held
 * context and turns each returned translation into a TranslateResult. destroy leaves everything
 * running.
 */
package app.offline;

import android.content.Context;

import com.coloros.translate.engine.info.TranslateResult;
import com.coloros.translate.engine.offline.OfflineEngineManager;
import com.oppo.library.mt.Language;
import com.oppo.library.mt.Parameters;
import com.oppo.library.mt.Translate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import offline.OfflineTranslateCallback;
import offline.OfflineTranslateEngine;

/**
 * The offline translation engine a mixed engine uses: translates through the offline engine's SDK
 * server when the pair's package is downloaded.
 */
public class OfflineTranslateService implements OfflineTranslateEngine {
    private final Context mContext;

    public OfflineTranslateService(Context context) {
        mContext = context;
    }

    /** The SDK's language for a client's code, which may be either of its two forms ("zh-CHS" or "zh"). */
    private static Language toLanguage(String code) {
        for (Language language : Language.values()) {
            if (language.getCode().equals(code) || language.getPcode().equals(code)) {
                return language;
            }
        }
        // An unknown code yields null, and that null is passed on to the pair check as it is.
        return null;
    }

    @Override
    public boolean existsOfflinePackage(String from, String to) {
        return OfflinePaths.isLanguagePairSupported(toLanguage(from), toLanguage(to));
    }

    @Override
    public void translate(String from, String to, String text, OfflineTranslateCallback callback) {
        // One text takes the list path, so the callback receives a list holding one result.
        translateList(from, to, Collections.singletonList(text), callback);
    }

    @Override
    public void translateList(String from, String to, List<String> texts, OfflineTranslateCallback callback) {
        Language source = toLanguage(from);
        Language target = toLanguage(to);
        if (!OfflinePaths.isLanguagePairSupported(source, target)) {
            callback.onOfflineError();
            return;
        }
        // Each text gets its own request, and all requests share the same source and target.
        List<Parameters> params = new ArrayList<>();
        for (String text : texts) {
            params.add(new Parameters(text, source, target));
        }
        List<TranslateResult> results = new ArrayList<>();
        // The engine's callback fills results. They reach the client only when translate returns
        // true; a false return reports an error instead.
        boolean translated = OfflineEngineManager.getInstance(mContext).translate(params, translations -> {
            for (Translate translation : translations) {
                TranslateResult result = new TranslateResult();
                // Each result echoes the query text and the client's own from and to codes rather
                // than the SDK's. It carries exactly one translation and empty explanation lists.
                result.rawText = translation.getQueryParams().getQuery();
                result.from = from;
                result.to = to;
                result.translationList = Collections.singletonList(translation.getTranslate());
                result.explainList = new ArrayList<>();
                result.webExplainList = new ArrayList<>();
                results.add(result);
            }
        });
        if (translated) {
            callback.onOfflineResults(results);
        } else {
            callback.onOfflineError();
        }
    }

    /** The offline engine's server stays for the other mixed engines. */
    @Override
    public void destroy() {
    }
}
