/*
 * Startup registry that fills a shared list with six module instances in a fixed order. The list
 * is copy-on-write, which makes reads and adds thread-safe. initialize works out the Application
 * from the given context, but the registration step does not use it.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.module.basic.BasicExtraModule;
import app.module.basic.BasicModule;
import app.module.common.CommonModule;
import app.module.extended.ExtendedModule;
import app.module.optional.OptionalModule;
import app.module.shared.SharedModule;

public class ModuleRegistry {
    public static List<Object> modules = new CopyOnWriteArrayList<>();

    public static void initialize(Context context) {
        Application application = context instanceof Application
                ? (Application) context
                : (Application) context.getApplicationContext();
        registerModules();
    }

    /**
     * Each call appends another full set of six. Nothing checks whether modules were already
     * registered.
     */
    public static void registerModules() {
        modules.add(new BasicModule());
        modules.add(new ExtendedModule());
        modules.add(new BasicExtraModule());
        modules.add(new OptionalModule());
        modules.add(new CommonModule());
        modules.add(new SharedModule());
    }
}
