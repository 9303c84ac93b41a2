/*
 * Keeps one shared static list of the SDK's open BaseActivity instances and reports to the
 * MuMuApiImpl handler when that list goes from empty to one entry (onSdkPageShowing(true)) or back
 * to empty (onSdkPageShowing(false)). Callers add and remove instances. finishActivityByName
 * finishes the first entry whose class name matches and drops it from the list.
 */
package com.obbedex.services.activity;

import com.obbedex.services.external.hex.Logger;
import com.obbedex.services.external.hex.MuMuApiImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityCollector {
    /**
     * Static and unsynchronized, so the list outlives any single activity and is shared by every
     * caller in the process.
     */
    public static final List<BaseActivity> activities = new ArrayList<>();

    public static void addActivity(BaseActivity activity) {
        Logger.log("ActivityCollector", "addActivity: " + activity.getClass().getSimpleName());
        try {
            // Duplicates are detected with equals, so the size counts distinct instances.
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
            Logger.log("ActivityCollector", "addActivity: size = " + activities.size());
            // Fires only on the step from zero to one. Adding a second activity, for example,
            // leaves size 2 and sends nothing.
            if (activities.size() == 1) {
                if (MuMuApiImpl.getInstance().getHandler() != null) {
                    MuMuApiImpl.getInstance().getHandler().onSdkPageShowing(true);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void removeActivity(BaseActivity activity) {
        Logger.log("ActivityCollector", "removeActivity: " + activity.getClass().getSimpleName());
        try {
            activities.remove(activity);
            Logger.log("ActivityCollector", "removeActivity: size " + activities.size());
            // Removing an instance that is not in the list changes nothing, but if the list is
            // already empty the hidden callback is still sent again.
            if (activities.isEmpty()) {
                if (MuMuApiImpl.getInstance().getHandler() != null) {
                    MuMuApiImpl.getInstance().getHandler().onSdkPageShowing(false);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void finishActivityByName(String targetActivity) {
        Logger.log("ActivityCollector", "finishOneActivity: ");
        // The explicit iterator lets the match be removed in the middle of the loop without a
        // ConcurrentModificationException. The match is on the fully qualified getName, not the
        // simple name that is logged.
        for (Iterator<BaseActivity> iterator = activities.iterator(); iterator.hasNext(); ) {
            BaseActivity activity = iterator.next();
            if (activity.getClass().getName().equals(targetActivity)) {
                if (!activity.isFinishing()) {
                    activity.finish();
                } else {
                    Logger.log("ActivityCollector", "finishOneActivity: isFinishing");
                }
                Logger.log("ActivityCollector", "finishOneActivity: remove");
                // Removes the entry directly instead of going through removeActivity, so this path
                // sends no onSdkPageShowing(false).
                iterator.remove();
                break;
            }
        }
    }
}
