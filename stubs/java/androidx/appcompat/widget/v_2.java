/*
 * Stand-in for AppCompat's obfuscated resource manager (AppCompat is served only as an AAR from
 * Google's repository): h() is the process-wide instance, j(context, id) loads a drawable through
 * the platform.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class v_2 {
    private static v_2 instance;

    public static synchronized v_2 h() {
        if (instance == null) {
            instance = new v_2();
        }
        return instance;
    }

    public Drawable j(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
