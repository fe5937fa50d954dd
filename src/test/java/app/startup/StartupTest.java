/*
 * Starts the translate service under Robolectric and checks that startup registers six modules in
 * a fixed order and logs exactly one launch event to StatisticsAgent. A second test gives
 * StartupGuard a context that reports the host app's package name, and no modules are registered
 * then. Both registries are static lists, so each test clears them first.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import app.host.HostApp;
import app.module.basic.BasicExtraModule;
import app.module.basic.BasicModule;
import app.module.common.CommonModule;
import app.module.extended.ExtendedModule;
import app.module.optional.OptionalModule;
import app.module.shared.SharedModule;

import com.coloros.translate.engine.service.TranslateService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import statistics.StatisticsAgent;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Before
    public void setUp() {
        ModuleRegistry.modules.clear();
        StatisticsAgent.EVENTS.clear();
    }

    @Test
    public void serviceStartRegistersTheModulesAndReportsTheLaunch() {
        // Creating the service is what starts registration; destroy ends its lifecycle so nothing
        // stays running.
        Robolectric.buildService(TranslateService.class).create().destroy();

        List<Class<?>> registered = ModuleRegistry.modules.stream().map(Object::getClass).collect(Collectors.toList());
        // Order matters: registration must follow exactly this sequence.
        assertEquals(Arrays.asList(BasicModule.class, ExtendedModule.class, BasicExtraModule.class,
                OptionalModule.class, CommonModule.class, SharedModule.class), registered);
        assertEquals(1, StatisticsAgent.EVENTS.size());
        StatisticsAgent.Event launch = StatisticsAgent.EVENTS.get(0);
        assertEquals(Arrays.asList("21000", "210001", "bg_app_custom_launch"),
                Arrays.asList(launch.appId, launch.category, launch.eventId));
    }

    @Test
    public void theHostAppRegistersNoModules() {
        // Only getApplicationInfo is overridden, so the guard sees the host package name while
        // everything else comes from the real application.
        Context host = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                ApplicationInfo info = new ApplicationInfo();
                info.packageName = HostApp.getPackageName();
                return info;
            }
        };
        StartupGuard.guardStartup(host);
        assertTrue(ModuleRegistry.modules.isEmpty());
    }
}
