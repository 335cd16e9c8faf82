/*
 * Runs the main screen's jobs as a user would, starting from the manifest's launcher intent.
 * Results are checked in the "setting" preferences, in the screen's views and dialogs, and in the
 * accessibility service's static fields, which are read by reflection. Its static launch, dialog
 * and package helpers are also used by the rules test. latest idles the main looper before it
 * looks for a dialog, so every helper built on it sees work the screen has just posted. Tests that
 * need a running service create GestureAccessibilityService before launching, and tearDown
 * destroys it.
 */
package com.app.skillist.gesturebar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Jobs 1 to 7 of the main screen, each run from the launcher activity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same file the app uses, so values seeded here are what the screen loads.
     */
    final SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    ServiceController<GestureAccessibilityService> service;

    @Before
    public void setUp() {
        // The app's tasks run their background part at once; onPostExecute waits for the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        SettingsBaseActivity.appContext = null;
    }

    static ActivityController<MainActivity> open() {
        Application app = RuntimeEnvironment.getApplication();
        // Resolves the launcher intent from the manifest and asserts it names MainActivity, so
        // each test starts where a user would.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup runs create, start and resume, so a dialog the screen opens on resume is already
        // posted.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static MainActivity launch() {
        // Without this the screen opens the overlay-permission dialog first, as
        // launchAsksForOverlayPermission shows.
        ShadowSettings.setCanDrawOverlays(true);
        return open().get();
    }

    void startService() {
        ShadowSettings.setCanDrawOverlays(true);
        // Only created, not started; from here on the screen's settings can reach its static
        // fields.
        service = Robolectric.buildService(GestureAccessibilityService.class).create();
    }

    static Object serviceField(String name) {
        // Reads a live setting from the service's static field by name; a renamed field fails
        // here.
        return ReflectionHelpers.getStaticField(GestureAccessibilityService.class, name);
    }

    static Dialog latest() {
        // Idles first so a dialog posted by the last click is on screen; fails if the newest
        // dialog has already closed.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Whether the dialog's window holds a text view with exactly this resource string. */
    static boolean shows(Dialog dialog, int stringId) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found,
                dialog.getContext().getString(stringId), View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    static void press(int id) {
        // The id is looked up in the newest dialog's own layout, not among the AlertDialog's
        // built-in buttons.
        latest().findViewById(id).performClick();
    }

    static void answer(int which) {
        ((AlertDialog) latest()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextActivity() {
        // Pops the oldest started activity not yet read, so successive calls see starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launchAsksForOverlayPermission() {
        // open() without launch() leaves overlay permission off, so the screen asks for it.
        ActivityController<MainActivity> controller = open();
        assertEquals(app.getString(R.string.permission_overlay), text(latest(), R.id.textview_dialog));
        press(R.id.button_positive);
        Intent settings = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The request names this package, so the settings page opened is this app's own.
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        // Back from settings still without the permission: asked again, and Cancel closes the app.
        controller.pause().resume();
        press(R.id.button_negative);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void switchesSaveAndPushToRunningService() {
        startService();
        MainActivity activity = launch();
        Switch serviceSwitch = activity.findViewById(R.id.switch_service);
        assertTrue(serviceSwitch.isChecked());
        activity.findViewById(R.id.linear_service).performClick();
        assertEquals(app.getString(R.string.accessibility_off), text(latest(), R.id.textview_dialog));
        // Cancelling the off dialog leaves the switch on; only the positive button sends the user
        // to accessibility settings.
        press(R.id.button_negative);
        assertTrue(serviceSwitch.isChecked());
        serviceSwitch.performClick();
        press(R.id.button_positive);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextActivity().getAction());

        activity.findViewById(R.id.linear_fullscreen_hide).performClick();
        assertFalse(prefs.getBoolean("fullScreenHide", true));
        // Each switch writes its preference and the service's matching static field at once, so a
        // running service changes without a restart.
        assertEquals(false, serviceField("fullScreenHide"));
        activity.findViewById(R.id.switch_toast).performClick();
        assertTrue(prefs.getBoolean("actionToast", false));
        assertEquals(true, serviceField("actionToastEnabled"));

        activity.findViewById(R.id.linear_touch_priority).performClick();
        assertFalse(prefs.getBoolean("touchPriorityMode", true));
        activity.findViewById(R.id.switch_touch_priority).performClick();
        assertTrue(prefs.getBoolean("touchPriorityMode", false));
        // The second flag stays false until the dialog is answered; the negative button sets it
        // and then shows the explanation.
        assertFalse(prefs.getBoolean("touchPriorityMode2", true));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs.getBoolean("touchPriorityMode2", false));
        assertEquals(app.getString(R.string.gesture_bar_gesture_recognition_top_priority_message),
                text(latest(), android.R.id.message));
    }

    static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // Unlike the area tests' drag, the finger goes down at the track's start, and the events
        // are 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void slidersShowSaveAndPushLevels() {
        startService();
        MainActivity activity = launch();
        drag(activity.findViewById(R.id.seekbar_vibration), 0.8f);
        // Fraction 0.8 of the track lands on level 8, which is shown, saved and pushed unchanged.
        assertEquals("8", ((TextView) activity.findViewById(R.id.textview_vibration_level)).getText().toString());
        assertEquals(8, prefs.getInt("vibrationLevel", 0));
        assertEquals(8, serviceField("vibrationLevel"));
        drag(activity.findViewById(R.id.seekbar_wait_time), 0.1f);
        assertEquals("-4", ((TextView) activity.findViewById(R.id.textview_wait_time_level)).getText().toString());
        assertEquals(2, prefs.getInt("waitTimeLevel", 0));
        // Level 2 is shown as the level minus 6, "-4", and sets waitTimeMs to 25 × (2 − 6) + 450 =
        // 350.
        assertEquals(25 * (2 - 6) + 450, serviceField("waitTimeMs"));
    }

    @Test
    public void upgradeMigratesAndShowsUpdateDialog() {
        prefs.edit().putString("version", "4.2.0").putInt("versionCode", 20)
                .putInt("vibrationLevel", 3).putBoolean("autoBrightness", true).commit();
        MainActivity activity = launch();
        assertEquals(6, prefs.getInt("vibrationLevel", 0));
        assertEquals(37, prefs.getInt("Top Single Tap", 0));
        assertEquals(89, prefs.getInt("versionCode", 0));
        assertEquals("5.0.0", prefs.getString("version", ""));
        // The label shows the migrated value, so migration is done before the views are filled in.
        assertEquals("6", ((TextView) activity.findViewById(R.id.textview_vibration_level)).getText().toString());
        assertEquals(app.getString(R.string.update_info), text(latest(), android.R.id.message));
    }

    static void addLauncherApp(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Installs a package with a label and an icon, so it can be listed with a name and a
        // picture.
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // A MAIN/LAUNCHER filter on pkg.Main makes the package count as launchable.
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void disableInAppsSavesListAndAreas() {
        addLauncherApp("org.zeta.notes", "zeta Notes");
        addLauncherApp("org.alpha.mail", "Alpha Mail");
        addLauncherApp("org.beta.maps", "beta Maps");
        // Saved as disabled before launch, so its row must open already checked.
        prefs.edit().putString("disableApplication", "org.beta.maps,").commit();
        startService();
        MainActivity activity = launch();
        activity.findViewById(R.id.linear_disable).performClick();
        ListView list = ((AlertDialog) latest()).getListView();
        // Rows come ordered by label, not in install order.
        assertEquals(3, list.getAdapter().getCount());
        String[] names = {"Alpha Mail", "beta Maps", "zeta Notes"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.textview_app_name)).getText().toString());
            assertEquals(i == 1, ((android.widget.CheckBox) row.findViewById(R.id.checkbox_app)).isChecked());
            // The two unchecked rows are clicked, so all three end up checked.
            if (i != 1) row.performClick();
        }
        answer(DialogInterface.BUTTON_POSITIVE);
        // Saved in row order, each package followed by a comma, and pushed to the service as the
        // same string.
        assertEquals("org.alpha.mail,org.beta.maps,org.zeta.notes,", prefs.getString("disableApplication", ""));
        assertEquals("org.alpha.mail,org.beta.maps,org.zeta.notes,", serviceField("disabledAppPackages"));

        activity.findViewById(R.id.linear_disable).performClick();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The neutral button of the app list opens the disabled-areas dialog.
        Dialog area = latest();
        area.findViewById(R.id.linear_left_bar).performClick();
        // The left bar is switched through its row and the top-right corner through its checkbox;
        // both clear their flag.
        area.findViewById(R.id.checkbox_top_r_corner).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs.getBoolean("disableLeftBar", true));
        assertFalse(prefs.getBoolean("disableTopRCorner", true));
        assertTrue(prefs.getBoolean("disableBottomBar", false));
        // Saving writes all eight area flags, not only the changed ones: the two cleared are
        // false, and the rest, such as the bottom bar, are true.
        assertEquals(8, prefs.getAll().keySet().stream().filter(k -> k.startsWith("disable") && !k.equals("disableApplication")).count());
    }

    static File backupFile() {
        // The folder is created so that writing the backup does not fail for want of it.
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        return new File(download, "Gesture_Bar.DB");
    }

    @Test
    public void backupAndRestoreThroughDownloadFolder() throws Exception {
        File file = backupFile();
        prefs.edit().putInt("vibrationLevel", 9).putBoolean("actionToast", true).commit();
        MainActivity activity = launch();
        activity.findViewById(R.id.linear_storage).performClick();
        assertEquals(app.getString(R.string.permission_storage), text(latest(), R.id.textview_dialog));
        press(R.id.button_positive);
        // The permissions the screen asked for are granted, and the result is delivered by hand
        // with request code 10, since the runner does not call it back.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // In the storage dialog, the negative button is Backup and the positive is Restore.
        press(R.id.button_negative); // Backup
        // Called only to idle the looper, so the backup task's completion toast has been shown.
        latest();
        assertEquals(app.getString(R.string.storage_backup_success), ShadowToast.getTextOfLatestToast());
        // The backup file is a JSON object of the preferences, readable with org.json.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertEquals(9, json.getInt("vibrationLevel"));

        prefs.edit().putInt("vibrationLevel", 1).commit();
        activity.findViewById(R.id.linear_storage).performClick();
        press(R.id.button_positive); // Restore
        assertEquals(app.getString(R.string.storage_restore_permission_info), text(latest(), android.R.id.message));
        // Restore brings back 9 over the 1 set after the backup, and the on-screen label is
        // refreshed too.
        assertEquals(9, prefs.getInt("vibrationLevel", 0));
        assertEquals("9", ((TextView) activity.findViewById(R.id.textview_vibration_level)).getText().toString());

        // Refused while the service runs.
        startService();
        // A fresh launch with the service running: restore is refused, and the value set just
        // before stays 1.
        activity = launch();
        prefs.edit().putInt("vibrationLevel", 1).commit();
        activity.findViewById(R.id.linear_storage).performClick();
        press(R.id.button_positive);
        assertEquals(app.getString(R.string.accessibility_off_for_back), text(latest(), R.id.textview_dialog));
        assertEquals(1, prefs.getInt("vibrationLevel", 0));
    }

    @Test
    public void helpRowsShowDialogsAndStartLinks() {
        MainActivity activity = launch();
        // Each FAQ row, and the version row, shows its own string as the dialog message.
        int[][] faq = {{R.id.linear_update, R.string.a_update}, {R.id.linear_bottombar, R.string.a_bottom_bar_problem},
                {R.id.linear_edgescreen, R.string.a_left_right_bar_problem}, {R.id.linear_softkey, R.string.a_softkey_remove},
                {R.id.linear_samsungpay, R.string.a_samsungpay}, {R.id.linear_app_kill, R.string.a_app_kill},
                {R.id.linear_delete, R.string.a_delete}, {R.id.linear_corner_faq, R.string.a_corner},
                {R.id.linear_screenshot, R.string.a_screenshot}, {R.id.linear_hide, R.string.a_gesture_bar_auto_removed},
                {R.id.linear_voice_command, R.string.a_google_assistant}, {R.id.linear_double_tap, R.string.a_double_tap},
                {R.id.linear_forward, R.string.a_forward}, {R.id.linear_other_device, R.string.a_other_device},
                {R.id.linear_kakao, R.string.a_kakao}, {R.id.linear_dev_info, R.string.dev_info_message},
                {R.id.linear_version, R.string.update_info}};
        for (int[] row : faq) {
            activity.findViewById(row[0]).performClick();
            assertEquals(app.getString(row[1]), text(latest(), android.R.id.message));
        }
        activity.findViewById(R.id.linear_round_corner).performClick();
        // These two rows use custom layouts, so their text is found with shows.
        assertTrue(shows(latest(), R.string.main_faq_corner_round_text));
        activity.findViewById(R.id.linear_transparent).performClick();
        assertTrue(shows(latest(), R.string.main_faq_transparent_text));
        int[][] longPress = {{R.id.linear_service, R.string.gesture_bar_start_message},
                {R.id.linear_fullscreen_hide, R.string.gesture_bar_hide_on_fullscreen_message},
                {R.id.linear_touch_priority, R.string.gesture_bar_improve_gesture_recognition_message},
                {R.id.linear_toast, R.string.gesture_bar_toast_message}, {R.id.linear_disable, R.string.disable_application_message},
                {R.id.linear_storage, R.string.data_message}, {R.id.linear_vibrate, R.string.gesture_bar_vibration_message},
                {R.id.linear_longtime, R.string.gesture_bar_wait_time_message}};
        for (int[] row : longPress) {
            // A long press on a settings row shows an explanation instead of toggling the setting.
            activity.findViewById(row[0]).performLongClick();
            assertEquals(app.getString(row[1]), text(latest(), android.R.id.message));
        }
        int[] links = {R.id.linear_gesturebar_enable_video, R.id.linear_gesturebar_video, R.id.linear_gesturecorner_video,
                R.id.linear_gestures_video, R.id.linear_brightness_gesture_video, R.id.linear_other,
                R.id.linear_gesturebar_page, R.id.linear_beta};
        for (int id : links) {
            activity.findViewById(id).performClick();
            Intent intent = nextActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            // Each link row starts a view intent for a web address; the address goes into the
            // failure message.
            assertTrue(intent.getDataString(), intent.getDataString().startsWith("http"));
        }
        activity.findViewById(R.id.linear_share).performClick();
        // Share starts a chooser that wraps the send intent.
        Intent share = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        activity.findViewById(R.id.linear_review).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // The positive answer opens a page addressed by this app's package id.
        assertTrue(nextActivity().getDataString().contains("details?id=com.app.skillist.gesturebar"));
        activity.findViewById(R.id.linear_review).performClick();
        answer(DialogInterface.BUTTON_NEUTRAL);
        // The neutral answer opens a chooser that wraps a mailto send.
        Intent email = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
    }
}
