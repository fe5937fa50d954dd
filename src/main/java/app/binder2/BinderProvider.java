package app.binder2;

import android.os.IBinder;

/**
 * Binder提供者
 */

public interface BinderProvider {
    /**
     * 根据名称获取Binder对象
     *
     * @param binderName Binder名称
     * @return 对应名称的Binder对象
     */
    IBinder getBinder(String binderName);
}
