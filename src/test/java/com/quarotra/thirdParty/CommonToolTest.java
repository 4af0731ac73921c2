/*
 * Checks under Robolectric that CommonTool.InstallCount returns a counter that rises by one on
 * each call, that resetIntallCount starts it over, and that a null activity gets -1.
 */
package com.quarotra.thirdParty;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonToolTest {

    @Test
    public void installCountCountsUpAndResets() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(1, CommonTool.InstallCount(activity));
        assertEquals(2, CommonTool.InstallCount(activity));
        assertEquals(3, CommonTool.InstallCount(activity));
        // Three calls have left the count at 3, so the reset must make the next call return 1 and
        // not 4.
        CommonTool.resetIntallCount(activity);
        assertEquals(1, CommonTool.InstallCount(activity));
    }

    @Test
    public void nullActivityGivesMinusOneAndStoresNothing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(-1, CommonTool.InstallCount(null));
        // The null call must not advance the counter, so the first real call in a fresh
        // Robolectric application still returns 1.
        assertEquals(1, CommonTool.InstallCount(activity));
    }
}
