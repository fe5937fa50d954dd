package start;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

import com.coloros.translate.engine.ITranslateServiceBinder;
import com.coloros.translate.engine.service.TranslateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * Starts the app under Robolectric: binds TranslateService as a client app would, asks for each
 * engine kind, and prints what comes back; then asks again as an app the supplier list does not
 * name. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static final int CLIENT_UID = 10100;
    private static final int OTHER_UID = 10200;

    @Test
    public void start() throws RemoteException {
        // The service's own log, debug lines included, goes to the console.
        ShadowSystemProperties.override("persist.sys.assert.panic", "true");
        ShadowLog.stream = System.out;
        ClientApps.publishSupplierList(2, ClientApps.install(CLIENT_UID, "com.example.translate.client"));
        ClientApps.install(OTHER_UID, "com.example.unlisted");
        ServiceController<TranslateService> controller = Robolectric.buildService(TranslateService.class).create();
        ITranslateServiceBinder service = ITranslateServiceBinder.Stub.asInterface(controller.get().onBind(new Intent()));

        for (int uid : new int[]{CLIENT_UID, OTHER_UID}) {
            ShadowBinder.setCallingUid(uid);
            System.out.println("== as " + controller.get().getPackageManager().getNameForUid(uid));
            print("generateAsrEngine(\"asr\")", service.generateAsrEngine("asr"));
            print("generateRtasrEngine(\"short_rtasr_recorder_support_record_media\")",
                    service.generateRtasrEngine("short_rtasr_recorder_support_record_media"));
            print("generateTranslateEngine(\"mix\")", service.generateTranslateEngine("mix"));
            print("generateTtsEngine(\"tts\")", service.generateTtsEngine("tts"));
            print("generateMediaEngine(\"media\")", service.generateMediaEngine("media"));
            System.out.println("checkRecordPermission() -> " + service.checkRecordPermission());
        }
        controller.unbind().destroy();
    }

    private static void print(String call, IInterface engine) {
        System.out.println(call + " -> " + (engine == null ? "null" : engine.getClass().getName()));
    }
}
