package com.quarotra.thirdParty;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Keeps a counter in the activity's private SharedPreferences under HyyInstallCount. InstallCount
 * increases it, and resetIntallCount sets it back to 0.
 */
public class CommonTool {
    /**
     * Returns -1 for a null activity. Otherwise it returns the count after the increment, so the
     * first call returns 1. apply updates the in-memory value at once, so an immediate second call
     * returns 2.
     */
    public static int InstallCount(Activity activity) {
        if (activity == null) {
            return -1;
        }
        String KEY_INSTALL = "HyyInstallCount";
        // getPreferences is scoped to the activity's class, so each Activity class has its own
        // counter.
        SharedPreferences pref = activity.getPreferences(activity.MODE_PRIVATE);
        int state = pref.getInt(KEY_INSTALL, 0);//get value from sharedpreferences
        state ++;
        SharedPreferences.Editor editor = pref.edit();//create Editor object
        editor.putInt(KEY_INSTALL, state);
        editor.apply();//commit changes
        return state;
    }

    /**
     * Unlike InstallCount, this has no null check on activity.
     */
    public static void resetIntallCount(Activity activity) {
        String KEY_INSTALL = "HyyInstallCount";
        SharedPreferences pref = activity.getPreferences(activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();//create Editor object
        editor.putInt(KEY_INSTALL, 0);
        editor.apply();//commit changes
    }
}
