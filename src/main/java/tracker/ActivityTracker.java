/*
 * Static holder of a weak reference that each track call replaces. The field is null before the
 * first call, and get() returns null once the object has been collected.
 */
package tracker;

import java.lang.ref.WeakReference;

/**
 * Keeps, weakly, the last activity a fragment reported from one of its lifecycle steps
 * (BaseFragment passes its activityRef here).
 */
public class ActivityTracker {

    public static WeakReference<Object> lastTracked;

    public static void track(Object activity) {
        lastTracked = new WeakReference<>(activity);
    }
}
