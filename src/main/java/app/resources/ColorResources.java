/*
 * Resolves drawables and color state lists for a context. From API 23 on, getColorStateList defers
 * to the framework. On older versions it checks a per-context cache first, then inflates the
 * resource XML itself, and falls back to ContextCompat when inflation yields nothing. Each cache
 * entry keeps the configuration it was built under and is dropped when a lookup finds a different
 * one, so a change such as orientation or locale forces re-inflation. cacheLock guards the cache,
 * and a per-thread TypedValue is reused for the resource-type check.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

import compat.ContextCompat;
import res.ColorStateListInflater;

@SuppressLint({"RestrictedAPI"})
public final class ColorResources {
    // Weak keys let a context's cache be dropped once the context is no longer strongly reachable.
    // WeakHashMap is not synchronized, so every access holds cacheLock.
    public static final WeakHashMap<Context, SparseArray<ColorCacheEntry>> cacheByContext = new WeakHashMap<>(0);
    public static final Object cacheLock = new Object();

    // Each thread gets its own TypedValue, so isColorResource reuses it without allocating or
    // locking, and every call overwrites its contents.
    public static final ThreadLocal<TypedValue> typedValueCache = new ThreadLocal<>();

    public static class ColorCacheEntry {
        public final ColorStateList colorStateList;
        public final Configuration configuration;

        public ColorCacheEntry(ColorStateList stateList, Configuration configuration) {
            this.colorStateList = stateList;
            this.configuration = configuration;
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }

    public static ColorStateList getColorStateList(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        ColorStateList inflated = inflateColorStateList(context, resId);
        if (inflated != null) {
            addToCache(context, resId, inflated);
            return inflated;
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    public static ColorStateList inflateColorStateList(Context context, int resId) {
        // A plain color value is not XML, so null is returned here and getColorStateList moves on
        // to ContextCompat.
        if (isColorResource(context, resId)) {
            return null;
        }
        Resources resources = context.getResources();
        XmlResourceParser parser = resources.getXml(resId);
        try {
            return ColorStateListInflater.inflate(resources, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        } finally {
            parser.close();
        }
    }

    // Value types 28..31 are inline color values rather than XML color state lists.
    public static boolean isColorResource(Context context, int resId) {
        Resources resources = context.getResources();
        TypedValue value = getTypedValue();
        resources.getValue(resId, value, true);
        return value.type >= 28 && value.type <= 31;
    }

    public static ColorStateList getCachedColorStateList(Context context, int resId) {
        ColorCacheEntry entry;
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = cacheByContext.get(context);
            // The entry is assigned inside the condition, so it is looked up only when the context
            // has a non-empty cache.
            if (entries != null && entries.size() > 0 && (entry = entries.get(resId)) != null) {
                if (entry.configuration.equals(context.getResources().getConfiguration())) {
                    return entry.colorStateList;
                }
                // A stale entry is removed so that the caller inflates afresh and addToCache
                // stores the result with the current configuration.
                entries.remove(resId);
            }
            return null;
        }
    }

    public static void addToCache(Context context, int resId, ColorStateList entry) {
        synchronized (cacheLock) {
            SparseArray<ColorCacheEntry> entries = cacheByContext.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                cacheByContext.put(context, entries);
            }
            // SparseArray.append still places a key correctly when it arrives out of order, and it
            // replaces any entry already stored for resId.
            entries.append(resId, new ColorCacheEntry(entry, context.getResources().getConfiguration()));
        }
    }

    public static TypedValue getTypedValue() {
        TypedValue tv = typedValueCache.get();
        if (tv == null) {
            TypedValue newValue = new TypedValue();
            typedValueCache.set(newValue);
            return newValue;
        }
        return tv;
    }
}
