/*
 * Singleton registry of open activities, used to finish them all at once or to end the process.
 */
package cn.aldevia.admin.karassnsecurity.manager;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Keeps the open activities, added in BaseActivity.onCreate and removed in onDestroy, so they can
 * all be finished at once.
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes from a copy, since each finished activity removes itself in onDestroy.
     */
    public void finishAllActivities() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Activities already finishing are skipped, and null entries are passed over.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Cleared here too, so the registry is empty before the onDestroy removals run.
        activityStack.clear();
    }

    /**
     * 退出应用
     */
    public void exitApp(Context context) {
        finishAllActivities();
        // Ends the process right after the finish requests, without waiting for the activities to
        // close.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
