/*
 * Process-wide singleton that maps each package code to its model folder, keeping only codes last
 * recorded as present. The concurrent map lets scans and lookups run on different threads.
 */
package app.offline;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The model folder of each offline package that is present.
 */
public class ModelFileRegistry {
    private static final ModelFileRegistry sInstance = new ModelFileRegistry();

    private final Map<String, String> mPresent = new ConcurrentHashMap<>();

    public static ModelFileRegistry getInstance() {
        return sInstance;
    }

    /**
     * A false flag removes the code, so a package deleted from disk stops counting after the next
     * scan records it.
     */
    public void record(String code, String path, boolean present) {
        if (present) {
            mPresent.put(code, path);
        } else {
            mPresent.remove(code);
        }
    }

    public boolean isPresent(String code) {
        return mPresent.containsKey(code);
    }
}
