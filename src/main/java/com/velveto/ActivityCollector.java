package com.velveto;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities (added in BaseActivity.onCreate, removed in onDestroy) so all of them
 * can be finished at once.
 */
public class ActivityCollector {

    private static final List<Activity> activities = new ArrayList<>();

    /**
     * cls is the activity's class as the callers pass it; the activity itself identifies it.
     */
    public static void addActivity(Activity activity, Class<?> cls) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void removeAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
