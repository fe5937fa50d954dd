package offline;

import java.util.List;

/**
 * Offline text translation, handed out by the offline engine module (see
 * provider.OfflineEngineProvider). translate and translateList answer through the callback.
 */
public interface OfflineTranslateEngine {
    boolean existsOfflinePackage(String from, String to);

    void translate(String from, String to, String text, OfflineTranslateCallback callback);

    void translateList(String from, String to, List<String> texts, OfflineTranslateCallback callback);

    void destroy();
}
