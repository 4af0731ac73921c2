package u58f.u58f.u58f.network;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * Whether the app is in the foreground with the named activity on top of one of its tasks.
 */
public class ForegroundChecker
{

    /** activityName: the activity's class name, as Activity.getLocalClassName() gives it. */
    public static boolean isForeground(Context context, String activityName)
    {
        // Foreground means this package's process has IMPORTANCE_FOREGROUND and, from API 23, a
        // task topped by the named activity.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that counts as not in the foreground.
        if (processes == null)
        {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes)
        {
            // Only the process named exactly like the package is checked; a process with a
            // ":suffix" name never matches.
            if (context.getPackageName().equals(process.processName))
            {
                // Not in the foreground means false at once, without looking at any task.
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    return false;
                }
                // with no task information (before API 23), the foreground process is enough
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    return true;
                }
                List<ActivityManager.AppTask> tasks = manager.getAppTasks();
                for (ActivityManager.AppTask task : tasks)
                {
                    ComponentName top = task.getTaskInfo().topActivity;
                    // endsWith, because the caller passes the local class name: "ui.MainActivity"
                    // matches a top activity "com.app.ui.MainActivity".
                    if (top != null && top.getClassName().endsWith(activityName))
                    {
                        return true;
                    }
                }
                // With no tasks at all, the foreground process alone decides, as before API 23.
                return tasks.isEmpty();
            }
        }
        return false;
    }
}
