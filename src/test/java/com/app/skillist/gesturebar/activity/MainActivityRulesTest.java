/*
 * Checks the rules behind the main screen's upgrade, restore and disable-list jobs. Each test
 * seeds the shared "setting" preferences, launches MainActivity, and reads back preferences,
 * dialogs, toasts and the accessibility service's static fields. upgradeFrom resets the
 * preferences to one fixed set of old values before each launch, so the migration cases can run
 * one after another in a single test. Restore goes through the storage row with storage
 * permissions already granted. The disable-list test starts both services so the list saved from
 * the dialog can be checked against the service's own matching.
 */
package com.app.skillist.gesturebar.activity;

import static com.app.skillist.gesturebar.activity.MainActivityTest.addLauncherApp;
import static com.app.skillist.gesturebar.activity.MainActivityTest.answer;
import static com.app.skillist.gesturebar.activity.MainActivityTest.backupFile;
import static com.app.skillist.gesturebar.activity.MainActivityTest.latest;
import static com.app.skillist.gesturebar.activity.MainActivityTest.launch;
import static com.app.skillist.gesturebar.activity.MainActivityTest.press;
import static com.app.skillist.gesturebar.activity.MainActivityTest.serviceField;
import static com.app.skillist.gesturebar.activity.MainActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.GestureService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The rules the main screen's jobs rest on: migration steps, restore results, disable list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityRulesTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    ServiceController<GestureAccessibilityService> service;
    ServiceController<GestureService> bars;

    @Before
    public void setUp() {
        // Background parts of the app's tasks run inline at once, leaving only their looper-posted
        // completion for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        if (bars != null) bars.destroy();
        if (service != null) service.destroy();
        // The static context is cleared so one test's activity context does not carry into the
        // next.
        SettingsBaseActivity.appContext = null;
    }

    /** Opens the screen on an install last run as versionCode, with the same old settings. */
    void upgradeFrom(String version, int versionCode) {
        // clear() wipes every key first, so each call starts from the same three old values and
        // nothing an earlier call wrote can pass a later assertion.
        prefs.edit().clear().putInt("vibrationLevel", 3).putBoolean("autoBrightness", true)
                .putInt("bottomColor", 5).commit();
        // With a null version no markers are written, which the screen treats as a fresh install.
        if (version != null) prefs.edit().putString("version", version).putInt("versionCode", versionCode).commit();
        // Forgets dialogs from earlier launches, so getLatestDialog is null unless this launch
        // shows one.
        ShadowDialog.reset();
        launch();
        // Every launch leaves the markers at 89 and "5.0.0", whatever it started from.
        assertEquals(89, prefs.getInt("versionCode", 0));
        assertEquals("5.0.0", prefs.getString("version", ""));
    }

    @Test
    public void migrationStepsFollowTheOldVersionCode() {
        upgradeFrom("4.0.0", 20); // every step
        // Starting from code 20, the vibration level is doubled, 3 to 6.
        assertEquals(6, prefs.getInt("vibrationLevel", 0));
        assertEquals(37, prefs.getInt("Top Single Tap", 0));
        assertFalse(prefs.contains("autoBrightness"));
        // An existing bottomColor is kept, while missing colours are filled in.
        assertEquals(5, prefs.getInt("bottomColor", 0));
        assertEquals(1778362150, prefs.getInt("leftColor", 0));
        assertEquals(1901315132, prefs.getInt("brightnessColor", 0));
        assertTrue(prefs.contains("cornerBottomRightBorderSize"));
        assertTrue(shows(latest(), R.string.update_info));

        upgradeFrom("4.0.0", 30); // from 21: no doubling
        assertEquals(3, prefs.getInt("vibrationLevel", 0));
        assertEquals(37, prefs.getInt("Top Single Tap", 0));

        upgradeFrom("4.0.0", 40); // from 36: auto brightness left alone
        assertTrue(prefs.getBoolean("autoBrightness", false));
        assertFalse(prefs.contains("Top Single Tap"));
        assertEquals(1778362150, prefs.getInt("leftColor", 0));

        upgradeFrom("5.0.0", 60); // from 51: nothing but the markers, same version: no dialog
        // Code 60 is past the step that writes leftColor and leftBorderSize, so neither appears.
        assertFalse(prefs.contains("leftColor"));
        assertFalse(prefs.contains("leftBorderSize"));
        assertNull(ShadowDialog.getLatestDialog());

        upgradeFrom(null, 0); // fresh install: no migration, no update dialog
        assertEquals(3, prefs.getInt("vibrationLevel", 0));
        assertFalse(prefs.contains("Top Single Tap"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    void restore(String fileText) throws Exception {
        File file = backupFile();
        // A null text writes nothing; in the first call the file does not exist, which gives the
        // no-file toast.
        if (fileText != null) Files.write(file.toPath(), fileText.getBytes(StandardCharsets.UTF_8));
        // Granted up front, so the tap goes past the permission dialog straight to the restore
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch().findViewById(R.id.linear_storage).performClick();
        press(R.id.button_positive);
        // Runs the task's posted completion, where the toast or result dialog appears.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void restoreOfMissingOrCorruptFileKeepsSettingsAndSaysWhy() throws Exception {
        prefs.edit().putInt("vibrationLevel", 7).commit();
        restore(null); // code 1
        assertEquals(app.getString(R.string.storage_file_no), ShadowToast.getTextOfLatestToast());
        restore("{\"vibrationLevel\": 2, "); // code 3 (code 2, a null object, cannot come from parsing)
        assertEquals(app.getString(R.string.storage_file_cracked), ShadowToast.getTextOfLatestToast());
        restore("[2]");
        assertEquals(app.getString(R.string.storage_file_cracked), ShadowToast.getTextOfLatestToast());
        // Neither a missing file nor a broken one changes a stored value.
        assertEquals(7, prefs.getInt("vibrationLevel", 0));
    }

    @Test
    public void restoreReplacesSettingsWithStoredTypesOnly() throws Exception {
        prefs.edit().putBoolean("touchPriorityMode", false).putString("disableApplication", "a.b,").commit();
        restore("{\"version\":\"5.0.0\",\"versionCode\":89,\"vibrationLevel\":9,\"actionToast\":true,"
                + "\"Left Swipe Up App\":\"org.alpha.mail\",\"bigValue\":8589934592,\"ratio\":0.5,"
                + "\"additional_gesture\":\"x\"}");
        assertTrue(shows(latest(), R.string.storage_restore_permission_info));
        assertEquals(9, prefs.getInt("vibrationLevel", 0));
        assertTrue(prefs.getBoolean("actionToast", false));
        assertEquals("org.alpha.mail", prefs.getString("Left Swipe Up App", ""));
        // 8589934592 is above Integer.MAX_VALUE, so it comes back as a long rather than an int.
        assertEquals(8589934592L, prefs.getLong("bigValue", 0));
        // The decimal and the additional_gesture string are not restored.
        assertFalse(prefs.contains("ratio"));
        assertFalse(prefs.contains("additional_gesture"));
        // Keys absent from the file are removed, so restore replaces the settings instead of
        // merging into them.
        assertFalse(prefs.contains("disableApplication"));
        assertFalse(prefs.contains("touchPriorityMode"));
    }

    static AccessibilityEvent windowOf(String pkg) {
        // The class name matches addLauncherApp's pkg + ".Main" activity.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        return event;
    }

    @Test
    public void disableListIsCommaEndedPackagesTheServiceMatches() {
        addLauncherApp("org.alpha.mail", "Alpha Mail");
        addLauncherApp("org.beta.maps", "Beta Maps");
        ShadowSettings.setCanDrawOverlays(true);
        service = Robolectric.buildService(GestureAccessibilityService.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GestureService.class.getName(), started.getComponent().getClassName());
        // startCommand delivers the start intent, so GestureService runs its start path, not only
        // creation.
        bars = Robolectric.buildService(GestureService.class, started).create().startCommand(0, 1);
        MainActivity activity = launch();
        activity.findViewById(R.id.linear_disable).performClick();
        ListView list = ((AlertDialog) latest()).getListView();
        // Row 1 is Beta Maps, since the list is ordered by label; clicking it checks that row.
        list.getChildAt(1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Each saved package ends with a comma, even when it is the only one.
        assertEquals("org.beta.maps,", prefs.getString("disableApplication", null));
        service.get().onAccessibilityEvent(windowOf("org.beta.maps"));
        // inDisabledApp follows the package of the latest window event: true for a listed package,
        // false for any other.
        assertEquals(true, serviceField("inDisabledApp"));
        service.get().onAccessibilityEvent(windowOf("org.alpha.mail"));
        assertEquals(false, serviceField("inDisabledApp"));

        // Unchecking the only saved app leaves an empty list.
        activity.findViewById(R.id.linear_disable).performClick();
        list = ((AlertDialog) latest()).getListView();
        list.getChildAt(1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Unchecking the only entry leaves an empty string, not a lone comma, in preferences and
        // in the service's copy alike.
        assertEquals("", prefs.getString("disableApplication", null));
        assertEquals("", serviceField("disabledAppPackages"));
    }
}
