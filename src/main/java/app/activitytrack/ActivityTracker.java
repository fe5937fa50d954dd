/*
 * Keeps a stack of weak references to activities, fed by lifecycle callbacks that the application
 * attaches through register. Creating an activity pushes an entry and destroying it removes the
 * matching one, so the top holds the most recently created activity not yet destroyed. Push and
 * remove are synchronized on the tracker and share the one stack.
 */
package app.activitytrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.Stack;

public class ActivityTracker {
    /**
     * Weak references let activities be garbage collected while still listed. Entries whose
     * activity is gone are never cleared, so the size counts entries, not live activities.
     */
    public final Stack<WeakReference<Activity>> activityStack = new Stack<>();
    public final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            pushActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // no-op
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // no-op
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // no-op
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            // no-op
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // no-op
        }
    };

    /**
     * A null application is ignored. Until this runs, the stack changes only through direct calls
     * to pushActivity and removeActivity.
     */
    public void register(Application application) {
        if (application != null) {
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    public final synchronized void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.push(new WeakReference<>(activity));
    }

    // Removes the entry that holds this activity.
    public final synchronized void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // Scans from the top down. Entries whose activity was already collected are skipped, not
        // removed.
        int index = activityStack.size() - 1;
        while (index >= 0) {
            try {
                WeakReference<Activity> reference = activityStack.get(index);
                if (reference != null) {
                    Activity current = reference.get();
                    // Matches by identity, so only the exact instance counts. The topmost match is
                    // removed and the scan stops, which leaves any lower entry for the same
                    // activity in place.
                    if (current == activity) {
                        activityStack.remove(index);
                        return;
                    }
                }
            } catch (Exception ignore) {
                // ignore and continue
            }
            index--;
        }
    }
}
