package util;

import translate.util.LogUtils2;

/**
 * LogUtils2 under the name some callers use.
 */
public class LogUtils extends LogUtils2 {
}
