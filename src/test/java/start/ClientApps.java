package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import app.supplier.SupplierListParser;

import com.nearme.romupdate.RomUpdateProvider;

import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import translate.util.SignatureUtils;

/**
 * Client apps on the device: installs them with a signing certificate, and has the ROM-update app
 * serve the supplier list that names the allowed ones.
 */
public final class ClientApps {

    private ClientApps() {
    }

    /** Installs pkg under uid, signed with a certificate made from its name. */
    public static Signature install(int uid, String pkg) {
        Signature signature = new Signature(pkg.getBytes(StandardCharsets.UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[]{signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, pkg);
        return signature;
    }

    /**
     * Serves, as the ROM-update app does, a supplier list of this version that names these
     * certificates. The service reads it when it starts, if it is newer than the asset's (1).
     */
    public static void publishSupplierList(int version, Signature... allowed) {
        publishSupplierList(version, "", allowed);
    }

    /** The same, with more entries (such as an authcode) in the list. */
    public static void publishSupplierList(int version, String more, Signature... allowed) {
        StringBuilder xml = new StringBuilder("<suppliers><version>" + version + "</version>"
                + "<item supplier=\"institute\" enable=\"true\" default=\"true\"/>" + more);
        for (Signature signature : allowed) {
            xml.append("<signature>").append(SignatureUtils.digestSignature(signature, "SHA256")).append("</signature>");
        }
        xml.append("</suppliers>");
        Robolectric.setupContentProvider(RomUpdateProvider.class, RomUpdateProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("filtername", "apps_translate_service_supplier");
        row.put("version", version);
        row.put("xml", xml.toString());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://" + RomUpdateProvider.AUTHORITY + "/update_list"), row);
        // The parser is a process singleton; a new service start reads the list afresh.
        SupplierListParser.sInstance = null;
    }
}
