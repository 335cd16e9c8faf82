/*
 * Runs the accessibility service and the gesture service it starts, and checks what a user would
 * see. That covers which overlay windows exist and where, which saved action each gesture runs,
 * and what each action changes: global actions and toggles, notifications, the quick settings
 * tile, full-screen fading, per-app hiding, locking and update notices. OverlayHost holds the
 * shared flow: start writes the prefs and creates both services, touch and tap feed MotionEvents,
 * and idle advances the paused main looper. After each test, resetStatics stops the services and
 * sets their static fields back to false, null or 0.
 */
package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.MainActivity;
import com.app.skillist.gesturebar.activity.SettingsBaseActivity;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the overlay services as the system does and runs them as a user would. The service
 * package is instrumented so that its System.currentTimeMillis (gesture wait times, home-key
 * countdown) follows the host's clock as the handler delays do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.skillist.gesturebar.service")
public class OverlayServicesTest extends OverlayHost {

    @Test
    public void startAddsEnabledOverlaysWithSavedLookAndStopRemovesThem() {
        // Sizes mix pixels and percents. brightnessHeight and the corner sizes are pixels, while
        // bottomWidth and leftHeight are percents of the screen width and height. The positions 56
        // and 60 come out as offsets of 6% and 10%, which is the saved value less 50.
        start("brightnessStart", true, "brightnessHeight", 30, "brightnessPositionY", 5, "brightnessColor", 0xFF112233,
                "cornerTopLeftStart", true, "cornerTopLeftSize", 80,
                "bottomHeight", 70, "bottomWidth", 60, "bottomPositionX", 56, "bottomPositionY", 10, "bottomColor", 0xFF00FF00,
                "leftStart", true, "leftWidth", 30, "leftHeight", 40, "leftPositionY", 60, "leftColor", 0xFF0000FF,
                "cornerBottomLeftStart", true, "cornerBottomLeftSize", 90);
        // Screen size is read from the service so the percent-based expectations match the host's
        // display.
        int w = acc.get().getScreenWidth(), h = acc.get().getScreenHeight();
        List<View> windows = windows();
        assertTrue(windows.contains(GestureAccessibilityService.probeView));
        // The brightness strip is 40% of the width even though no width is saved for it.
        assertWindow(GestureAccessibilityService.brightnessView, 40 * w / 100, 30, 0, 5, 0xFF112233);
        assertWindow(GestureAccessibilityService.topLeftView, 80, 80, 0, 0, null);
        assertWindow(GestureService.bottomView, 60 * w / 100, 70, 6 * w / 100, 10, 0xFF00FF00);
        assertWindow(GestureService.leftView, 30, 40 * h / 100, 0, 10 * h / 100, 0xFF0000FF);
        assertWindow(GestureService.bottomLeftView, 90, 90, 0, 0, null);
        assertNull(GestureAccessibilityService.topRightView);
        assertNull(GestureService.rightView);
        assertNull(GestureService.bottomRightView);
        // There are six windows: the probe, brightness, top-left, bottom, left and bottom-left.
        // The bottom bar is added although no start key for it is saved.
        assertEquals(6, windows.size());

        // Destroying the accessibility service stops the gesture service it started, and
        // destroying that service takes down the last windows.
        acc.destroy();
        assertEquals(GestureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        gs.destroy();
        assertTrue(windows().isEmpty());
    }

    @Test
    public void eachGestureOnEachOverlayRunsTheActionSavedForIt() {
        String[][] areas = {
                {"Top ", "Single Tap", "Swipe Down", "Swipe Left", "Swipe Right"},
                {"Top Left ", "Single Tap", "Swipe Down", "Swipe Right", "Long Press", "Swipe Down & Wait", "Swipe Right & Wait"},
                {"Top Right ", "Single Tap", "Swipe Down", "Swipe Left", "Long Press", "Swipe Down & Wait", "Swipe Left & Wait"},
                {"Bottom ", "Single Tap", "Swipe Up", "Swipe Left", "Swipe Right", "Long Press", "Swipe Up & Wait", "Swipe Left & Wait", "Swipe Right & Wait"},
                {"Left ", "Single Tap", "Swipe Up", "Swipe Down", "Swipe Right", "Long Press", "Swipe Up & Wait", "Swipe Down & Wait", "Swipe Right & Wait"},
                {"Right ", "Single Tap", "Swipe Up", "Swipe Down", "Swipe Left", "Long Press", "Swipe Up & Wait", "Swipe Down & Wait", "Swipe Left & Wait"},
                {"Bottom Left ", "Single Tap", "Swipe Up", "Swipe Right", "Long Press", "Swipe Up & Wait", "Swipe Right & Wait"},
                {"Bottom Right ", "Single Tap", "Swipe Up", "Swipe Left", "Long Press", "Swipe Up & Wait", "Swipe Left & Wait"}};
        SharedPreferences.Editor editor = prefs().edit();
        // Every gesture opens its own saved shortcut (action 15), read under the gesture's name.
        for (String[] area : areas) {
            for (int i = 1; i < area.length; i++) {
                // Each key is the area prefix plus the gesture name. Its " URI" companion is an
                // Intent URI whose action spells the same name, so the started activity shows
                // which gesture ran.
                editor.putInt(area[0] + area[i], 15).putString(area[0] + area[i] + " URI", new Intent("t." + area[0] + area[i]).toUri(0));
            }
        }
        editor.commit();
        // brightnessGesture is off, and the Top gestures are then expected to work on the
        // brightness strip.
        start("brightnessStart", true, "brightnessGesture", false, "cornerTopLeftStart", true, "cornerTopRightStart", true,
                "leftStart", true, "rightStart", true, "cornerBottomLeftStart", true, "cornerBottomRightStart", true);
        View[] views = {GestureAccessibilityService.brightnessView, GestureAccessibilityService.topLeftView,
                GestureAccessibilityService.topRightView, GestureService.bottomView, GestureService.leftView,
                GestureService.rightView, GestureService.bottomLeftView, GestureService.bottomRightView};
        List<String> wrong = new ArrayList<>();
        for (int k = 0; k < areas.length; k++) {
            for (int i = 1; i < areas[k].length; i++) {
                String gesture = areas[k][i];
                // Direction comes from the gesture's name: 100 px along the named axis, and 0 for
                // taps and long presses.
                float dx = gesture.contains("Left") ? -100 : gesture.contains("Right") ? 100 : 0;
                float dy = gesture.contains("Up") ? -100 : gesture.contains("Down") ? 100 : 0;
                touch(views[k], MotionEvent.ACTION_DOWN, 0, 0);
                // A long press is an 800 ms still hold. An & Wait gesture holds 600 ms, then moves
                // before the UP. A plain swipe has no time between DOWN and UP.
                if (gesture.equals("Long Press")) idle(800);
                if (gesture.endsWith("& Wait")) {
                    idle(600);
                    touch(views[k], MotionEvent.ACTION_MOVE, dx, dy);
                }
                touch(views[k], MotionEvent.ACTION_UP, dx, dy);
                // Each gesture must start exactly one activity, the one with the expected action,
                // and none after it.
                Intent started = shadowOf(app).getNextStartedActivity();
                String action = started == null ? null : started.getAction();
                if (!("t." + areas[k][0] + gesture).equals(action)) wrong.add(areas[k][0] + gesture + " -> " + action);
                assertNull(shadowOf(app).getNextStartedActivity());
            }
        }
        assertEquals(new ArrayList<String>(), wrong);
    }

    @Test
    public void actionsOfEveryKindReachTheirResult() {
        ComponentName other = installApp("com.other.app");
        start("actionToast", true, "Bottom Single Tap PackageName", "com.other.app",
                "Bottom Single Tap ActivityName", other.getClassName());
        // Codes 1, 3, 2 and 6 run home, back, recents and notifications.
        for (int code : new int[] {1, 3, 2, 6}) tap(code);
        assertEquals(List.of(AccessibilityServiceGlobal.HOME, AccessibilityServiceGlobal.BACK,
                AccessibilityServiceGlobal.RECENTS, AccessibilityServiceGlobal.NOTIFICATIONS),
                shadowOf(acc.get()).getGlobalActionsPerformed());

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wifi and master sync are read first because their codes flip them; the other checks
        // expect fixed end states.
        boolean wifiOn = wifi.isWifiEnabled();
        boolean syncOn = ContentResolver.getMasterSyncAutomatically();
        // Policy access lets the ringer mode change. The brightness mode starts as automatic so
        // the switch to manual can be seen.
        shadowOf(notificationManager()).setNotificationPolicyAccessGranted(true);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // Code 16 flips wifi, 17 turns bluetooth on, 18 flips master sync, 19 sets vibrate, 23
        // turns auto-rotate on and 48 switches brightness to manual.
        for (int code : new int[] {16, 17, 18, 19, 23, 48}) tap(code);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(!syncOn, ContentResolver.getMasterSyncAutomatically());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // Code 21 raises the volume by one, from 5 to 6. Code 28 jumps to the stream maximum.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        tap(21);
        assertEquals(6, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        tap(28);
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        // Code 30 sends the play/pause media key as a pair of events, the second being an UP.
        tap(30);
        List<KeyEvent> keys = shadowOf(audio()).getDispatchedMediaKeyEvents();
        assertEquals(2, keys.size());
        assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, keys.get(1).getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, keys.get(1).getAction());

        // Code 14 opens the app saved for the bottom tap, 24 starts a voice command, 25 starts a
        // web search, and 34 only shows its toast.
        tap(14);
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        tap(24);
        assertEquals(Intent.ACTION_VOICE_COMMAND, shadowOf(app).getNextStartedActivity().getAction());
        tap(25);
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
        tap(34);
        assertEquals(app.getString(R.string.action34), ShadowToast.getTextOfLatestToast());

        View bottom = GestureService.bottomView;
        // Code 11 flips the bar between invisible and opaque. Code 12 hides it for a while, and it
        // is back after 1000 ms.
        tap(11);
        assertEquals(0f, bottom.getAlpha(), 0);
        tap(11);
        assertEquals(1f, bottom.getAlpha(), 0);
        tap(12);
        assertEquals(View.GONE, bottom.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, bottom.getVisibility());
    }

    @Test
    public void pauseHidesAllBarsUntilItsNotificationIsTapped() {
        // Code 27 on the bottom tap pauses: every bar goes GONE and a notification with id
        // 24758364 is posted.
        start("cornerTopLeftStart", true, "leftStart", true, "Bottom Single Tap", 27);
        tap(GestureService.bottomView);
        Notification pause = shadowOf(notificationManager()).getNotification(24758364);
        assertNotNull(pause);
        assertVisibility(View.GONE, GestureService.bottomView, GestureService.leftView, GestureAccessibilityService.topLeftView);

        // Sending its content intent resumes: the notification is cancelled, the bars return, and
        // the tile's static state becomes active.
        send(pause);
        assertNull(shadowOf(notificationManager()).getNotification(24758364));
        assertVisibility(View.VISIBLE, GestureService.bottomView, GestureService.leftView, GestureAccessibilityService.topLeftView);
        assertEquals(Tile.STATE_ACTIVE, QuickSettingService.tileState);
    }

    @Test
    public void tilePausesAndResumesAndOpensAccessibilitySettingsWhenTheServiceIsOff() {
        // No extra prefs are saved, so only the default bottom bar is checked for the pause.
        start();
        QuickSettingService tile = Robolectric.buildService(QuickSettingService.class).create().get();
        // While the services run, the tile starts listening as active. A click pauses and posts
        // the notification under the same id action 27 uses, and a second click resumes.
        tile.onStartListening();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        assertNotNull(shadowOf(notificationManager()).getNotification(24758364));
        assertEquals(View.GONE, GestureService.bottomView.getVisibility());
        tile.onClick();
        assertEquals(Tile.STATE_ACTIVE, tile.getQsTile().getState());
        assertNull(shadowOf(notificationManager()).getNotification(24758364));
        assertEquals(View.VISIBLE, GestureService.bottomView.getVisibility());

        // With both services stopped the tile reads inactive. A click then opens accessibility
        // settings with the accessibility_on2 toast.
        stop();
        tile.onStartListening();
        assertEquals(Tile.STATE_INACTIVE, tile.getQsTile().getState());
        tile.onClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.accessibility_on2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchTurnsOnWithItsNotificationAndItsTapTurnsItOff() {
        // Camera permission and camera 0 give code 9 a torch to switch.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        start("Bottom Single Tap", 9);
        tap(GestureService.bottomView);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The torch notification, id 487215, stays while the torch is on. Its content intent turns
        // the torch off and removes the notification.
        Notification torch = shadowOf(notificationManager()).getNotification(487215);
        assertNotNull(torch);

        send(torch);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertNull(shadowOf(notificationManager()).getNotification(487215));
    }

    @Test
    public void barsFadeWhileTheScreenIsFullScreenAndReturnAfter() {
        start("cornerTopLeftStart", true);
        View probe = GestureAccessibilityService.probeView, bottom = GestureService.bottomView,
                corner = GestureAccessibilityService.topLeftView;
        // The probe view's height, compared with the screen height, is how full screen is
        // detected. After 1100 ms at full height, the bottom bar and the corner fade to alpha 0.
        int fullHeight = acc.get().getScreenHeight();
        probe.layout(0, 0, 0, fullHeight - 50);
        idle(1100);
        assertAlpha(1, bottom, corner);
        probe.layout(0, 0, 0, fullHeight);
        idle(1100);
        assertAlpha(0, bottom, corner);
        // Once the probe is shorter than full height again, the bars come back at once, with no
        // idle.
        probe.layout(0, 0, 0, fullHeight - 50);
        assertAlpha(1, bottom, corner);

        // The main screen's switch turns the setting off while the screen is full screen.
        probe.layout(0, 0, 0, fullHeight);
        idle(1100);
        // Turning the setting off while the bars are faded restores their alpha at once.
        acc.get().setFullScreenHide(false);
        assertAlpha(1, bottom, corner);
    }

    @Test
    public void listedAppHidesTheBarsOfItsAreasAndAnotherAppShowsThemAgain() {
        // disableApplication is a comma list ending in a comma. With disableLeftBar false, the
        // left bar stays out of the hiding.
        start("cornerTopLeftStart", true, "leftStart", true, "disableApplication", "com.other.app,com.third.app,",
                "disableLeftBar", false);
        // A window change into a listed package hides the bottom bar and the top-left corner. A
        // change into any other package shows them again.
        acc.get().onAccessibilityEvent(windowEvent("com.other.app"));
        assertVisibility(View.GONE, GestureService.bottomView, GestureAccessibilityService.topLeftView);
        assertEquals(View.VISIBLE, GestureService.leftView.getVisibility());
        acc.get().onAccessibilityEvent(windowEvent("com.launcher"));
        assertVisibility(View.VISIBLE, GestureService.bottomView, GestureAccessibilityService.topLeftView, GestureService.leftView);
    }

    @Test
    public void lockNeedsTheDeviceAdminAndTheDeleteRowRemovesItBeforeUninstall() {
        // Code 10 on the bottom tap locks only when this app's ForceLockReceiver is an active
        // device admin. Without it the device stays unlocked and permission_device_toast shows.
        start("Bottom Single Tap", 10);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        tap(GestureService.bottomView);
        assertFalse(keyguard.isDeviceLocked());
        assertEquals(app.getString(R.string.permission_device_toast), ShadowToast.getTextOfLatestToast());

        DevicePolicyManager policy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(app, ForceLockReceiver.class);
        shadowOf(policy).setActiveAdmin(admin);
        tap(GestureService.bottomView);
        assertTrue(keyguard.isDeviceLocked());

        // The main screen's delete row asks first. Its negative button removes the admin, then
        // asks to uninstall this package.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the work the click posts before the admin and uninstall checks.
        idle(0);
        assertFalse(policy.isAdminActive(admin));
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void packageReplacedPostsTheUpdateNotificationAndItsTapOpensMainActivity() {
        // MY_PACKAGE_REPLACED posts the update notification, id 46545213. All notifications are
        // then cancelled so the second half starts with none.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle(0);
        assertNotNull(shadowOf(notificationManager()).getNotification(46545213));
        notificationManager().cancelAll();

        // The host drops the manifest filter's data scheme, so the older broadcast is handed to
        // the receivers the manifest declares for it.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(replaced);
        assertEquals(1, receivers.size());
        // A replacement of another package posts nothing. This package's replacement posts the
        // update notification, and tapping it cancels the notification and opens MainActivity.
        receivers.get(0).onReceive(app, replaced.setData(Uri.parse("package:com.other.app")));
        assertEquals(0, shadowOf(notificationManager()).size());
        receivers.get(0).onReceive(app, replaced.setData(Uri.parse("package:" + app.getPackageName())));
        Notification update = shadowOf(notificationManager()).getNotification(46545213);

        send(update);
        assertNull(shadowOf(notificationManager()).getNotification(46545213));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Checks that the window is attached with the given size and position in its LayoutParams.
     * When a color is given it also checks the fill of the GradientDrawable background; corners
     * pass null to skip that check.
     */
    private static void assertWindow(View view, int width, int height, int x, int y, Integer color) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertTrue(windows().contains(view));
        assertEquals(width, params.width);
        assertEquals(height, params.height);
        assertEquals(x, params.x);
        assertEquals(y, params.y);
        if (color != null) {
            assertEquals((int) color, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        }
    }

    private static void assertAlpha(float alpha, View... views) {
        for (View view : views) assertEquals(alpha, view.getAlpha(), 0);
    }

    /**
     * A window-state change that names a package and an activity class inside it, as sent when
     * that app comes to the front.
     */
    private static AccessibilityEvent windowEvent(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".MainActivity");
        return event;
    }

    /**
     * Taps a notification by sending its content intent, turns a failed send into a test failure,
     * then lets the looper run what the send posted.
     */
    private static void send(Notification notification) {
        try {
            notification.contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        idle(0);
    }

    /** Global action ids as AccessibilityService numbers them. */
    interface AccessibilityServiceGlobal {
        int BACK = 1, HOME = 2, RECENTS = 3, NOTIFICATIONS = 4;
    }
}

/**
 * The host side shared by the service tests: starts the accessibility service with overlay
 * permission and then the service it starts, drives overlay views, and resets the services'
 * static state afterwards.
 */
abstract class OverlayHost {
    /**
     * Static so the static helpers can reach it; it is set again before every test.
     */
    static Application app;
    /**
     * Set by start. resetStatics treats a null acc as a test that never started the services.
     */
    ServiceController<GestureAccessibilityService> acc;
    ServiceController<GestureService> gs;

    @Before
    public void grantOverlays() {
        app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Writes the given prefs (key, value pairs) as the settings screens do, then starts. */
    void start(Object... keyValues) {
        SharedPreferences.Editor editor = prefs().edit().putInt("versionCode", 89);
        // keyValues alternate key and value. The value's class picks putBoolean or putInt, and
        // anything else goes to putString, so an odd count or a value of another class fails here.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else editor.putString(key, (String) value);
        }
        editor.commit();
        // Creating the accessibility service is what starts the gesture service. The start intent
        // is taken from the shadow and used to build that service, so gs gets the intent the
        // accessibility service sent.
        acc = Robolectric.buildService(GestureAccessibilityService.class).create();
        Intent started = shadowOf(app).getNextStartedService();
        gs = Robolectric.buildService(GestureService.class, started).create().startCommand(0, 1);
        // 600 ms of idle lets the services finish what they post after starting, before the test
        // touches anything.
        idle(600);
    }

    void stop() {
        // The guards are the services' static contexts, not the controllers, because the
        // controllers stay set after a destroy.
        if (GestureAccessibilityService.appContext != null) acc.destroy();
        if (GestureService.serviceContext != null) gs.destroy();
    }

    @After
    public void resetStatics() {
        // Stops the services first, then resets every static flag, the static toast and the tile
        // state, since static fields keep their values from one test to the next.
        if (acc != null) stop();
        GestureAccessibilityService.notificationShown = false;
        GestureAccessibilityService.inDisabledApp = false;
        GestureAccessibilityService.blackoutOn = false;
        GestureAccessibilityService.hideGestures = false;
        GestureAccessibilityService.topBarFullHeight = false;
        GestureAccessibilityService.softwareDimOn = false;
        GestureAccessibilityService.dimShown = false;
        GestureAccessibilityService.brightnessHidden = false;
        GestureAccessibilityService.topLeftHidden = false;
        GestureAccessibilityService.topRightHidden = false;
        GestureAccessibilityService.topLeftLongPressed = false;
        GestureAccessibilityService.topRightLongPressed = false;
        GestureAccessibilityService.toast = null;
        GestureService.bottomHidden = GestureService.leftHidden = GestureService.rightHidden = false;
        GestureService.bottomLeftHidden = GestureService.bottomRightHidden = false;
        GestureService.bottomLongPressed = GestureService.leftLongPressed = GestureService.rightLongPressed = false;
        GestureService.bottomLeftLongPressed = GestureService.bottomRightLongPressed = false;
        QuickSettingService.tileState = 0;
        SettingsBaseActivity.appContext = null;
    }

    static SharedPreferences prefs() {
        return app.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task that falls due; with
     * 0, only tasks already due run.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** A one-finger event at an offset (dx, dy) from where the touch went down. */
    static void touch(View view, int action, float dx, float dy) {
        // Down time and event time are both now, so a touch's length comes only from idle between
        // calls. The base point of 100, 100 keeps an offset of -100 at 0 rather than negative.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100 + dx, 100 + dy, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, 0, 0);
        // idle(0) runs what the UP posted, such as the action itself.
        idle(0);
    }

    /** Saves the action for the bottom bar's tap as its settings screen does, then taps. */
    void tap(int action) {
        // Reloading the gestures under the "Bottom " prefix makes the newly saved code take effect
        // without restarting the service.
        prefs().edit().putInt("Bottom Single Tap", action).commit();
        gs.get().loadBottomGestures("Bottom ", 0);
        tap(GestureService.bottomView);
    }

    /**
     * Registers a launcher activity named packageName.Main so the package resolves as a launchable
     * app, and returns that component.
     */
    static ComponentName installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    /**
     * The views the shadow window manager holds, which are the overlay windows added and not yet
     * removed.
     */
    static List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    static void assertVisibility(int visibility, View... views) {
        for (View view : views) assertEquals(visibility, view.getVisibility());
    }
}
