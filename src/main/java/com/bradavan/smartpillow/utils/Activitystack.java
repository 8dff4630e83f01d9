package com.bradavan.smartpillow.utils;

import android.app.Activity;

import com.bradavan.smartpillow.activity.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, in the order they were created. Adding an activity twice or removing one
 * that is not tracked changes nothing.
 */
public class Activitystack {

    private static final List<Activity> sActivities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!sActivities.contains(activity)) {
            sActivities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        sActivities.remove(activity);
    }

    /**
     * Finishes every tracked activity and stops tracking them.
     */
    public static void finishAll() {
        List<Activity> activities = new ArrayList<>(sActivities);
        sActivities.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * Finishes every tracked activity except those whose class, or one of its superclasses, has
     * the given simple name; "LoginActivity" keeps a running LoginActivity_.
     */
    public static void finishOther(String simpleName) {
        List<Activity> activities = new ArrayList<>(sActivities);
        for (Activity activity : activities) {
            if (!isKindOf(activity, simpleName)) {
                sActivities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }

    private static boolean isKindOf(Activity activity, String simpleName) {
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getSimpleName().equals(simpleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The tracked WelcomeActivity that is not finishing, or null.
     */
    public static Activity getWelcomeActivity() {
        for (Activity activity : sActivities) {
            if (activity instanceof WelcomeActivity && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The most recently tracked activity that is not finishing, or null.
     */
    public static Activity getTopActivity() {
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity activity = sActivities.get(i);
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
}
