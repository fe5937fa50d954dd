package translate.util;

/**
 * LogUtils2 under the name some callers use.
 */
public final class LogUtils extends LogUtils2 {
}
