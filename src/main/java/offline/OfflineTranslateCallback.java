package offline;

import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;

/**
 * How an offline translation answers. A single-text request answers a list of at least one
 * result, whose first entry is the text's result.
 */
public interface OfflineTranslateCallback {
    void onOfflineError();

    void onOfflineResults(List<TranslateResult> results);
}
