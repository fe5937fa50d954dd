package translate.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

/**
 * Lets a binder caller through only when one of the packages of its uid is signed with a
 * certificate whose SHA-256 is in the supplier's signature list.
 */
public class Verifier {
    private static final String TAG = "Verifier";

    private final StringListSupplier mSupplier;

    public Verifier(StringListSupplier supplier) {
        mSupplier = supplier;
    }

    /**
     * Must run on the binder thread of the call, since it reads the calling uid.
     */
    public boolean verify(Context context) {
        int uid = Binder.getCallingUid();
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        if (packages == null) {
            LogUtils.logWarn(TAG, "no package for uid " + uid);
            return false;
        }
        for (String pkg : packages) {
            String hash = SignatureUtils.getSignatureHash(context, pkg, "SHA256");
            for (String allowed : mSupplier.getStrings()) {
                if (allowed.trim().equalsIgnoreCase(hash)) {
                    return true;
                }
            }
        }
        LogUtils.logWarn(TAG, "caller not listed, uid " + uid);
        return false;
    }
}
