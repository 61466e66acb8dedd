// Stand-in for the snail commons library's AppHolder (not served by any registry): keeps the
// application context and the activities that are alive, with only the members the app calls.
package com.snail.commons;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AppHolder {
    /** Read as {@code AppHolder.context} from Kotlin; set by {@link #init}. */
    public static Context context;
    private static final List<Activity> activities = new ArrayList<>();

    public static void init(Application application) {
        context = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivityStopped(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        });
    }

    public static Context getContext() {
        return context;
    }

    /** The newest live activity of the class with this name, or null. */
    public static Activity getActivity(String className) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass().getName().equals(className)) return activities.get(i);
        }
        return null;
    }

    /** Finishes every live activity except those of the class with this name. */
    public static void finishAllWithout(String className) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.getClass().getName().equals(className)) activity.finish();
        }
    }
}
