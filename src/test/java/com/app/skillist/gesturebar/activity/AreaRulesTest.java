/*
 * Runs every area screen through the same checks, driving them through helpers shared with
 * AreaScreensTest. The AREAS table decides which screens are checked, which main-screen row opens
 * each, the prefix its gestures are saved under and the stem its geometry keys start with. The
 * slider and gesture tests switch each area's overlay on, change values, then compare the stored
 * preferences, the labels and the live overlay. The picker and permission tests use one screen
 * each. Services are stopped after every test.
 */
package com.app.skillist.gesturebar.activity;

import static com.app.skillist.gesturebar.activity.AreaScreensTest.app;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.drag;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.gesture;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.globalActions;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.idle;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.open;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.overlays;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.params;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.pick;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.prefs;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.pressOk;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.startServices;
import static com.app.skillist.gesturebar.activity.AreaScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Switch;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.ActionNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The rules the area screens rest on: each screen's pref keys and label offsets, the gesture keys
 * under the area prefix and the reload each row asks of the running service, the pickers' row-to-id
 * mapping, and the permission explanation dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.skillist.gesturebar.service")
public class AreaRulesTest {
    /** One area: its screen, its main-screen row, gesture prefix, pref key stem and gesture rows. */
    record Area(Class<? extends Activity> screen, int mainRow, String prefix, String stem, String rows) {
        /**
         * Splits the space-separated list, so "singletap swipeup" gives [singletap, swipeup]. The
         * same names are the suffixes of the linear_ and textview_..._text ids.
         */
        List<String> gestures() {
            return Arrays.asList(rows.split(" "));
        }
    }

    /**
     * Each bar lists the basic gestures minus the swipe toward its own edge; for example, the left
     * bar has no swipeleft. The top brightness bar has no long press or wait rows. Corners list
     * only the two inward swipes, each with a wait variant.
     */
    static final Area[] AREAS = {
            new Area(BarBrightnessActivity.class, R.id.linear_brightness_bar, "Top ", "brightness",
                    "singletap swipedown swipeleft swiperight"),
            new Area(BarBottomActivity.class, R.id.linear_bottom_bar, "Bottom ", "bottom",
                    "singletap swipeup swipeleft swiperight longpress swipeup_wait swipeleft_wait swiperight_wait"),
            new Area(BarLeftActivity.class, R.id.linear_left_bar, "Left ", "left",
                    "singletap swipeup swipedown swiperight longpress swipeup_wait swipedown_wait swiperight_wait"),
            new Area(BarRightActivity.class, R.id.linear_right_bar, "Right ", "right",
                    "singletap swipeup swipedown swipeleft longpress swipeup_wait swipedown_wait swipeleft_wait"),
            new Area(CornerTopLeftActivity.class, R.id.linear_top_left_corner, "Top Left ", "cornerTopLeft",
                    "singletap swipedown swiperight longpress swipedown_wait swiperight_wait"),
            new Area(CornerTopRightActivity.class, R.id.linear_top_right_corner, "Top Right ", "cornerTopRight",
                    "singletap swipedown swipeleft longpress swipedown_wait swipeleft_wait"),
            new Area(CornerBottomLeftActivity.class, R.id.linear_bottom_left_corner, "Bottom Left ", "cornerBottomLeft",
                    "singletap swipeup swiperight longpress swipeup_wait swiperight_wait"),
            new Area(CornerBottomRightActivity.class, R.id.linear_bottom_right_corner, "Bottom Right ", "cornerBottomRight",
                    "singletap swipeup swipeleft longpress swipeup_wait swipeleft_wait"),
    };

    /**
     * Runs even after a failed assertion, so a running overlay service does not carry into the
     * next test.
     */
    @After
    public void tearDown() {
        AreaScreensTest.stopServices();
    }

    /**
     * Looks up an id by name at run time because the tests build names such as "seekbar_bar_x"
     * from strings. An unknown name yields 0.
     */
    static int id(String name) {
        return app().getResources().getIdentifier(name, "id", app().getPackageName());
    }

    /** "swipeup_wait" is saved as "Swipe Up & Wait". */
    static String gestureKey(String row) {
        // Trace for "swipeup_wait": name becomes "swipeup", charAt(5) is 'u', so words is "Swipe "
        // + "U" + "p" = "Swipe Up", and the suffix gives "Swipe Up & Wait". The fixed index 5
        // relies on every other row starting with "swipe".
        String name = row.replace("_wait", "");
        String words = name.equals("singletap") ? "Single Tap" : name.equals("longpress") ? "Long Press"
                : "Swipe " + Character.toUpperCase(name.charAt(5)) + name.substring(6);
        return row.endsWith("_wait") ? words + " & Wait" : words;
    }

    /**
     * Every slider: where its label sits against the stored value, and that stored value is what
     * the screen shows again on reopening and what the service builds the overlay from when the
     * area is switched off and on again.
     */
    @Test
    public void slidersStoreUnderTheServiceKeysWithEachScreensOffsets() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        startServices();
        for (Area area : AREAS) {
            // slider, label, key suffix, stored minus progress, label minus stored
            List<Object[]> sliders = new ArrayList<>();
            // Side bars store width one above progress and label y fifty below the stored value.
            // Bottom and brightness bars label x fifty below the stored value. For example, a
            // left-bar y stored as 70 is labelled 20.
            boolean sideBar = area.stem().equals("left") || area.stem().equals("right");
            boolean centredX = area.stem().equals("bottom") || area.stem().equals("brightness");
            // Corners have one size slider instead of the four geometry sliders. Every area also
            // has the border size slider added below.
            if (!area.stem().startsWith("corner")) {
                sliders.add(new Object[]{"bar_height", "height", "Height", 0, 0});
                sliders.add(new Object[]{"bar_width", "width", "Width", sideBar ? 1 : 0, 0});
                sliders.add(new Object[]{"bar_x", "x", "PositionX", 0, centredX ? -50 : 0});
                sliders.add(new Object[]{"bar_y", "y", "PositionY", 0, sideBar ? -50 : 0});
            } else {
                sliders.add(new Object[]{"corner_size", "corner_size", "Size", 0, 0});
            }
            sliders.add(new Object[]{"border_size", "border_size", "BorderSize", 0, 0});

            Activity screen = open(area.mainRow(), area.screen());
            Switch onOff = screen.findViewById(R.id.switch_service);
            // Clicked only when off, so the area ends up on whatever state an earlier pass left.
            if (!onOff.isChecked()) onOff.performClick();
            idle(600);
            List<String> shown = new ArrayList<>();
            for (Object[] s : sliders) {
                SeekBar seek = screen.findViewById(id("seekbar_" + s[0]));
                drag(seek, 0.35f);
                // The -999 default makes a missing key fail the check below instead of matching a
                // progress of zero.
                int stored = prefs().getInt(area.stem() + s[2], -999);
                String where = area.stem() + s[2];
                // For example, on a side bar's width slider a progress of 40 must be stored as 41.
                assertEquals(where, seek.getProgress() + (int) s[3], stored);
                String label = text(screen, id("textview_" + s[1] + "_level"));
                assertEquals(where, String.valueOf(stored + (int) s[4]), label);
                // Kept as progress/label pairs to compare with the reopened screen.
                shown.add(seek.getProgress() + "/" + label);
            }
            // The most recently added window is taken as this area's overlay.
            View live = overlays().get(overlays().size() - 1);
            String liveGeometry = geometry(live);
            // Switched off and on again, so the overlay is rebuilt from the stored values alone.
            // Equal geometry shows that nothing lived only in the old view.
            onOff.performClick();
            onOff.performClick();
            idle(600);
            View rebuilt = overlays().get(overlays().size() - 1);
            assertEquals(area.stem(), liveGeometry, geometry(rebuilt));

            Activity reopened = open(area.mainRow(), area.screen());
            for (int i = 0; i < sliders.size(); i++) {
                Object[] s = sliders.get(i);
                SeekBar seek = reopened.findViewById(id("seekbar_" + s[0]));
                assertEquals(area.stem() + s[2], shown.get(i),
                        seek.getProgress() + "/" + text(reopened, id("textview_" + s[1] + "_level")));
            }
            // Switches this area off before the next one.
            onOff.performClick();
        }
    }

    /**
     * Joins gravity, position and size into one string so two windows compare in one assertion.
     * For example, gravity 3, x 10, y 20 and a size of 100 by 50 give "3:10,20 100x50".
     */
    static String geometry(View v) {
        WindowManager.LayoutParams p = params(v);
        return p.gravity + ":" + p.x + "," + p.y + " " + p.width + "x" + p.height;
    }

    /**
     * Every gesture row of every screen saves under the area prefix, is read back from the same key
     * on reopening, and the running service reloads it, so the gesture on the overlay performs it.
     */
    @Test
    public void everyGestureRowSavesUnderItsAreaPrefixAndReloadsTheService() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
        startServices();
        for (Area area : AREAS) {
            Activity screen = open(area.mainRow(), area.screen());
            Switch onOff = screen.findViewById(R.id.switch_service);
            if (!onOff.isChecked()) onOff.performClick();
            idle(600);
            View overlay = overlays().get(overlays().size() - 1);
            TreeSet<String> expected = new TreeSet<>();
            for (String row : area.gestures()) {
                screen.findViewById(id("linear_" + row)).performClick();
                pick(1); // Normal Action
                pick(0); // Home
                // The key is the area prefix plus the spelled-out gesture, for example "Left Swipe
                // Up & Wait".
                expected.add(area.prefix() + gestureKey(row));
                // Actions recorded before the gesture are skipped, so the check sees exactly what
                // this gesture triggered.
                int before = globalActions().size();
                String way = row.replace("_wait", "");
                // A swipe moves 150 in its named direction; taps and long presses keep dx and dy
                // at 0. The hold time is 1000 for a long press, 600 for wait rows and 0 otherwise.
                float dx = way.endsWith("left") ? -150 : way.endsWith("right") ? 150 : 0;
                float dy = way.endsWith("up") ? -150 : way.endsWith("down") ? 150 : 0;
                gesture(overlay, dx, dy, row.equals("longpress") ? 1000 : row.endsWith("_wait") ? 600 : 0);
                assertEquals(area.prefix() + row, Collections.singletonList(AccessibilityService.GLOBAL_ACTION_HOME),
                        globalActions().subList(before, globalActions().size()));
            }
            TreeSet<String> saved = new TreeSet<>();
            for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
                // Counts only keys under this prefix whose value is the integer 1, the id every
                // row should have saved. A row saved under the wrong key or with another id leaves
                // a gap, and a stray key with value 1 adds an extra entry; either breaks the set
                // equality.
                if (e.getKey().startsWith(area.prefix()) && e.getValue().equals(1)) saved.add(e.getKey());
            }
            assertEquals(expected, saved);
            Activity reopened = open(area.mainRow(), area.screen());
            for (String row : area.gestures()) {
                assertEquals(area.prefix() + row, "Home", text(reopened, id("textview_" + row + "_text")));
            }
            onOff.performClick();
            // Cleared so the next area's saved set starts empty.
            prefs().edit().clear().commit();
        }
    }

    /**
     * Every row of the category picker and of each sub-picker saves the id whose name it shows:
     * the row's label equals getActionNames(false)[saved id]. Application and Shortcut (rows 3
     * and 4) hand over to a chooser and are covered by the job tests.
     */
    @Test
    public void pickerRowsSaveTheIdTheirLabelNames() {
        ShadowSettings.setCanDrawOverlays(true);
        BarLeftActivity screen = open(R.id.linear_left_bar, BarLeftActivity.class);
        String[] names = ActionNames.getActionNames(false);
        // Sub-row count per category. A count of 0 means the category saves after a single pick.
        int[] subRows = {0, 14, 15, 0, 0, 12, 9, 4, 0, 2, 2, 0};
        List<Integer> savedIds = new ArrayList<>();
        for (int category = 0; category < subRows.length; category++) {
            if (category == 3 || category == 4) continue;
            // Math.max(1, ...) runs a direct category once; row stays 0 for it and no second pick
            // is made.
            for (int row = 0; row < Math.max(1, subRows[category]); row++) {
                screen.findViewById(R.id.linear_swipeup).performClick();
                pick(category);
                if (subRows[category] > 0) pick(row);
                if (category == 1 && (row == 8 || row == 9)) pressOk(); // screen-off warnings
                int saved = prefs().getInt("Left Swipe Up", -1);
                savedIds.add(saved);
                // Checks the shown label against the name at the saved id, so a row that shows one
                // name but saves another id fails here.
                assertEquals(category + "/" + row, names[saved], text(screen, R.id.textview_swipeup_text));
            }
        }
        // The full sequence in visiting order: category 0's single entry, then category 1's
        // fourteen rows, and so on. It pins every row's exact id, not just that the label and the
        // id agree.
        assertEquals(Arrays.asList(0, 1, 2, 3, 4, 5, 6, 7, 8, 56, 10, 34, 37, 59, 52,
                16, 38, 17, 39, 18, 40, 9, 43, 23, 42, 19, 41, 48, 49, 58,
                27, 62, 12, 63, 46, 64, 13, 65, 35, 66, 11, 67,
                20, 21, 44, 22, 45, 28, 50, 29, 51, 30, 31, 32, 33, 24, 25, 26, 60, 61, 47), savedIds);
    }

    /**
     * Actions that need an access the user has not given show the explanation dialog; its OK leads
     * to the screen or the permission request that grants it.
     */
    @Test
    public void permissionActionsExplainAndLeadToTheirGrant() {
        ShadowSettings.setCanDrawOverlays(true);
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // With this op errored, the rotate and control-center cases find the access missing and
        // expect the write-settings screen.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(),
                AppOpsManager.MODE_ERRORED); // "modify system settings" not allowed yet
        CornerBottomRightActivity screen = open(R.id.linear_bottom_right_corner, CornerBottomRightActivity.class);
        // category, sub row (or -1), confirm first, expected text, settings action or permissions
        Object[][] cases = {
                {2, 6, false, R.string.permission_camera, new String[]{Manifest.permission.CAMERA}},
                {1, 9, true, R.string.permission_device, DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN},
                {2, 10, false, R.string.permission_disturb, Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS},
                {2, 8, false, R.string.permission_rotate, Settings.ACTION_MANAGE_WRITE_SETTINGS},
                {11, -1, false, R.string.permission_control_center, Settings.ACTION_MANAGE_WRITE_SETTINGS},
                {10, 0, false, R.string.permission_edge_screen,
                        new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS}},
        };
        // Each case runs on the single-tap row of the same screen: pick, optional confirm, read
        // the explanation, press its OK, then check what was started.
        for (Object[] c : cases) {
            screen.findViewById(R.id.linear_singletap).performClick();
            pick((int) c[0]);
            if ((int) c[1] >= 0) pick((int) c[1]);
            if ((boolean) c[2]) pressOk();
            Dialog explanation = ShadowDialog.getLatestDialog();
            assertEquals(Arrays.toString(c), screen.getString((int) c[3]), dialogText(explanation, R.id.textview_dialog));
            explanation.findViewById(R.id.button_positive).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // A String expected value is an intent action to compare; an array means a runtime
            // permission request.
            if (c[4] instanceof String) {
                assertEquals(c[4], started.getAction());
                // The admin request must also carry the explanation extra with the app's own text.
                if (c[4].equals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)) {
                    assertEquals(screen.getString(R.string.permission_admin),
                            started.getCharSequenceExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION).toString());
                }
            } else {
                assertArrayEquals((String[]) c[4], shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            }
            while (shadowOf(screen).getNextStartedActivity() != null) ;
        }
    }

    /**
     * Reads the text of a TextView inside a dialog. The cast throws if the id names a view of
     * another type.
     */
    static String dialogText(Dialog d, int id) {
        return ((android.widget.TextView) d.findViewById(id)).getText().toString();
    }
}
