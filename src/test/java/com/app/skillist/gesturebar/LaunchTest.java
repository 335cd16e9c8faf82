/*
 * Checks that the manifest's launcher entry resolves to MainActivity and that, with overlay
 * drawing allowed, the launched screen shows its main settings rows. The activity is built from
 * the resolved class name rather than from MainActivity directly, so the test follows whatever the
 * manifest declares.
 */
package com.app.skillist.gesturebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.app.skillist.gesturebar.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherIntentOpensMainScreenWithItsRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // Granted before setup(), which creates, starts and resumes the activity.
        ShadowSettings.setCanDrawOverlays(true);
        Activity main = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        for (int id : new int[]{R.id.linear_service, R.id.linear_vibrate, R.id.linear_disable,
                R.id.linear_storage, R.id.linear_bottom_bar, R.id.linear_top_left_corner, R.id.linear_version}) {
            View row = main.findViewById(id);
            assertNotNull(row);
            // isShown also requires every ancestor to be visible, so a row inside a hidden section
            // fails this check.
            assertTrue(row.isShown());
        }
    }
}
