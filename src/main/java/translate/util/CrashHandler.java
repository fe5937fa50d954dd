/*
 * Installs itself as the process-wide default uncaught-exception handler on construction, logs
 * each crash, then passes it on to the handler that was installed before.
 */
package translate.util;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Thread.UncaughtExceptionHandler defaultHandler = null;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread e, Throwable t) {
        LogUtils.logErrorEx("CrashHandler", "uncaughtException:", t);
        this.defaultHandler.uncaughtException(e, t);
    }
}
