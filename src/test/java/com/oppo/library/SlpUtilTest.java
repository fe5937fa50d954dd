/*
 * Covers device id generation and its stored copy, file logging switched by LogUtils.init, the
 * start, stop and pause state machines of TServer and ActionPauseWrap, and Component.Builder with
 * children. Each test builds its own objects on the Robolectric application. The device id test
 * first clears a static cache by reflection.
 */
package com.oppo.library;

import static org.junit.Assert.*;

import android.app.Application;
import com.oppo.library.util.Devices;
import com.oppo.library.util.LogUtils;
import com.sybetro.sdk.abstract_.base.ActionPauseWrap;
import com.sybetro.sdk.abstract_.base.STATE;
import com.sybetro.sdk.abstract_.base.TServer;
import component.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device id, logging to file, the action state machines and the component builder. */
@RunWith(RobolectricTestRunner.class)
public class SlpUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceIdIsTheMd5ThatIsStored() throws Exception {
        // A new process: nothing cached in memory yet.
        java.lang.reflect.Field cached = com.oppo.library.openid.DeviceUtil.class.getDeclaredField("deviceId");
        cached.setAccessible(true);
        // Clears the static cached id so that deviceId computes and stores a fresh value.
        cached.set(null, null);
        String id = Devices.deviceId(app);
        // Expected as 32 lowercase hex digits, the length of an MD5 digest.
        assertTrue(id, id.matches("[0-9a-f]{32}"));
        // The stored copy sits under a fixed name in the app data directory, the parent of the
        // cache directory.
        File stored = new File(app.getCacheDir().getParentFile(), "4ab0e063e5caa338");
        assertEquals(id, new String(Files.readAllBytes(stored.toPath())));
    }

    @Test
    public void logsGoToTheFileOnlyWhileItIsOpen() throws Exception {
        LogUtils.init(app, true);
        LogUtils.e("saved line");
        LogUtils.ee("logcat only");
        // false closes the file, so the line logged next goes only to logcat.
        LogUtils.init(app, false);
        LogUtils.e("after close");
        String all;
        try (Stream<Path> files = Files.walk(app.getExternalFilesDir("LOGS").toPath())) {
            // Log file names are eight digits, a dash and six digits; all matching files are
            // joined, since more than one may exist.
            all = files.filter(p -> p.getFileName().toString().matches("logs-\\d{8}-\\d{6}\\.log"))
                    .map(p -> { try { return Files.readString(p); } catch (Exception e) { throw new RuntimeException(e); } })
                    .collect(Collectors.joining());
        }
        assertTrue(all, all.contains("saved line"));
        assertFalse(all.contains("logcat only"));
        assertFalse(all.contains("after close"));
    }

    @Test
    public void actionsMoveOnlyAlongAllowedTransitions() {
        TServer server = new TServer();
        server.start();
        assertEquals(STATE.STATE_START, server.getStatus());
        server.stop();
        assertEquals(STATE.STATE_STOP, server.getStatus());

        int[] calls = new int[1];
        ActionPauseWrap action = new ActionPauseWrap() {
            public STATE startEx() { calls[0]++; return STATE.STATE_START; }
            public STATE stopEx() { return STATE.STATE_STOP; }
            public STATE pauseEx() { return STATE.STATE_PAUSE; }
            public STATE resumeEx() { return STATE.STATE_START; }
            public void release() { }
        };
        // Pause before any start is expected to leave the action in its initial STOP state.
        action.pause();
        assertEquals(STATE.STATE_STOP, action.getStatus());
        action.start();
        // A second start on a started action is expected not to call startEx again, so the counter
        // stays at 1.
        action.start();
        assertEquals(1, calls[0]);
        action.resume();
        action.pause();
        assertEquals(STATE.STATE_PAUSE, action.getStatus());
        action.resume();
        assertEquals(STATE.STATE_START, action.getStatus());
    }

    /**
     * Public, static and with the implicit no-argument constructor, so that component.build() can
     * create an instance.
     */
    public static class Widget {
    }

    @Test
    public void builderMakesAnInstanceOfTheComponentClass() {
        Component.Builder<Widget> builder = new Component.Builder<>("slp.widget", Widget.class);
        builder.getChildren().add(new Component.Builder<>("slp.child", Widget.class).build());
        Component<Widget> component = builder.build();
        assertEquals("slp.child", ((Component<?>) component.getChildren().get(0)).getName());
        assertNotNull(component.build());
    }
}
