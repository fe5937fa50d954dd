package compat;

/**
 * A platform API that this system does not offer to the app.
 */
public class UnsupportedApiException extends Exception {
    public UnsupportedApiException(Throwable cause) {
        super(cause);
    }
}
