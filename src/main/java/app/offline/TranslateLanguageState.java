/*
 * Keeps a single shared map from every offline language code to an enabled flag, plus a ready
 * flag. The lazily created instance starts each code at false. markEnabled sets one entry to true,
 * and no method here sets it back.
 */
package app.offline;

import com.coloros.translate.engine.offline.OfflineLanguageCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TranslateLanguageState {
    public Map<String, Boolean> languageEnabled;
    public static TranslateLanguageState instance;
    public boolean ready = false;

    public TranslateLanguageState() {
        loadLanguages();
    }

    public static TranslateLanguageState getInstance() {
        return instance == null ? (instance = new TranslateLanguageState()) : instance;
    }

    public final void loadLanguages() {
        ArrayList<String> names = OfflineLanguageCodes.getAllLanguageCode();
        languageEnabled = new HashMap<>();
        for (String n : names) {
            languageEnabled.put(n, false);
        }
    }

    public boolean isEnabled(String name) {
        // The name must be one of the loaded codes, because get returns null for any other name
        // and unboxing that null throws NullPointerException.
        return languageEnabled.get(name);
    }

    public boolean isReady() {
        return ready;
    }

    public void markEnabled(String name) {
        languageEnabled.put(name, true);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
