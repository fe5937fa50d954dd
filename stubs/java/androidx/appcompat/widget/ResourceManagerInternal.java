/*
 * Stand-in for AppCompat's resource manager, ResourceManagerInternal (AppCompat is served only as an AAR from
 * Google's repository): get() is the process-wide instance, getDrawable(context, id) loads a drawable through
 * the platform.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceManagerInternal {
    private static ResourceManagerInternal instance;

    public static synchronized ResourceManagerInternal get() {
        if (instance == null) {
            instance = new ResourceManagerInternal();
        }
        return instance;
    }

    public Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }
}
