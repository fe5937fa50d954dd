package feature;

/**
 * Optional features of the service. This build carries none: the capture policy of the service's
 * audio is not managed by another component, so the service sets it itself.
 */
public final class AppFeatures {

    private AppFeatures() {
    }

    public static boolean isCapturePolicyManaged() {
        return false;
    }

    public static void initFeatures() {
    }

    public static void releaseFeatures() {
    }
}
