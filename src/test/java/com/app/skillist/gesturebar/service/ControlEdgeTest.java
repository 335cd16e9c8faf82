/*
 * Drives the gesture accessibility service under Robolectric and checks what each action does.
 * Each test saves an action for the top-left corner's single tap, sends a touch down/up pair to
 * the corner overlay, and then builds the service that the tap started so it can check that
 * service's window, buttons and effects on the system. startNext takes intents from the shadow
 * application's started-service queue, and settle runs the main looper and destroys every service
 * that called stopSelf. The order matters: tapCorner must come before startNext, and settle must
 * run after anything that ends a service, before its windows or static fields are checked.
 */
package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 15 to 18, each started by a tap on the top-left corner of the running accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class ControlEdgeTest {
    Application app;
    /**
     * Built by the first tapCorner and reused for later taps in the same test, so the service's
     * onCreate runs only once per test. It stays null until then, which tearDown checks for.
     */
    ServiceController<GestureAccessibilityService> accessibility;
    /**
     * Holds the controllers that startNext built. settle removes the ones that stopped themselves,
     * and tearDown destroys whatever is left.
     */
    final List<ServiceController<?>> running = new ArrayList<>();

    /** The host's contacts provider: every phone row is one contact made here; row 8's has no display name. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, Phone.NUMBER});
            // The row depends only on the URI's last segment: an id of 8 gives an empty display
            // name, and any other id, such as 7, gives the same name and number. The projection,
            // selection and sort order are ignored, and each query returns exactly one row.
            c.addRow(new Object[]{uri.getLastPathSegment().equals("8") ? "" : "Mira Holt", "010-5550-1234"});
            return c;
        }
        /**
         * The remaining operations are stubs, so nothing the code under test writes to this
         * provider is kept.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes the draw-overlays check return true for the code under test.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        // Destroying each service here matters because the services keep static fields such as
        // appContext, which the tests show being cleared only on destroy; those fields would
        // otherwise outlive this test.
        for (ServiceController<?> c : running) c.destroy();
        if (accessibility != null) accessibility.destroy();
    }

    void allowWriteSettings(boolean allowed) {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED makes the write-settings app-op check fail, which is how the last test
        // reaches the permission-screen path.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    /** Saves the action on the top-left corner's tap, starts the accessibility service once, taps the corner. */
    void tapCorner(int action) {
        // commit writes the values synchronously, so they are stored before the service reads
        // them. actionToast turns on the toasts that the immersive test reads.
        app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("actionToast", true)
                .putBoolean("cornerTopLeftStart", true).putInt("Top Left Single Tap", action).commit();
        if (accessibility == null) {
            accessibility = Robolectric.buildService(GestureAccessibilityService.class).create();
            // Moves the main looper's clock 600 ms forward, so that work the service posted during
            // create, including delayed posts up to that long, runs before the corner view is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        // Reads the corner overlay from a static field of the service and then checks that it
        // really was added to the window manager.
        View corner = GestureAccessibilityService.topLeftView;
        assertTrue(windows().contains(corner));
        long t = SystemClock.uptimeMillis();
        // The touch is short and nearly still: it goes down at (10,10) and comes up 50 ms later at
        // (12,11), moving 2 and 1 pixels. The test relies on this being handled as the corner's
        // single tap.
        corner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        corner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 12, 11, 0));
    }

    /** Destroys what asked to stop, then builds the next started service of that class, as the system would. */
    <T extends Service> T startNext(Class<T> cls) {
        // Settling first destroys services that earlier steps stopped, so an old instance is never
        // left running next to the new one.
        settle();
        Intent intent;
        // Takes intents in the order they were queued. Any intent for another class that comes
        // before the match is thrown away; for example, if the queue holds A and then the wanted
        // class, A's intent is lost.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(cls.getName())) {
                // Creates the service from its own start intent and delivers onStartCommand with
                // flags 0 and startId 1.
                ServiceController<T> c = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                running.add(c);
                return c.get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not started");
    }

    /** The system ends a service that stopped itself. Returns whether one did. */
    boolean settle() {
        // Runs pending main-looper messages first, so that a stopSelf issued from a posted step
        // has already happened before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        boolean any = false;
        // Loops over a copy because matching controllers are removed from running inside the loop.
        for (ServiceController<?> c : new ArrayList<>(running)) {
            if (shadowOf(c.get()).isStoppedBySelf()) {
                c.destroy();
                running.remove(c);
                any = true;
            }
        }
        return any;
    }

    List<View> windows() {
        // Lists the views added through the window manager. The tests use membership in this list
        // to tell whether an overlay is showing or has been removed.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    int icon(View v) {
        // Returns the resource id that the background drawable was created from, which lets a test
        // tell the on icon from the off icon.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void controlCenterTogglesSetsAndCloses() {
        // Allows writing system settings, which the brightness and rotation controls need.
        allowWriteSettings(true);
        ContentResolver resolver = app.getContentResolver();
        // Sets a known start state: brightness 100, Wi-Fi on, Bluetooth off and sync off. Each
        // button click below is then expected to flip one of these.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 100);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ContentResolver.setMasterSyncAutomatically(false);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        tapCorner(47);
        ControlCenterService cc = startNext(ControlCenterService.class);
        assertTrue(cc.dialog.isShowing());
        WindowManager.LayoutParams lp = cc.dialog.getWindow().getAttributes();
        assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, lp.type);
        assertEquals(R.style.ControlCenterAnimation, lp.windowAnimations);
        // The width is 80% of the portrait width, cut to an int; for example, a portrait width of
        // 1080 gives 864.
        assertEquals((int) (GestureAccessibilityService.portraitWidth * 0.8), lp.width);
        assertEquals(R.drawable.control_wifi_on, icon(cc.wifiButton));

        // Each click changes both the system state and the button's icon, and both are checked.
        cc.wifiButton.performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(R.drawable.control_wifi_off, icon(cc.wifiButton));
        cc.bluetoothButton.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(R.drawable.control_bluetooth_on, icon(cc.bluetoothButton));
        cc.syncButton.performClick();
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(R.drawable.control_sync_on, icon(cc.syncButton));
        cc.rotationButton.performClick();
        // Rotation starts unset, and the default of 0 is read as off, so one click should write 1.
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(R.drawable.control_auto_rotation_on, icon(cc.rotationButton));

        SeekBar brightness = cc.dialog.findViewById(R.id.seekbar_brightness);
        assertEquals(100, brightness.getProgress());
        // The progress is written straight into the brightness setting, so 200 on the bar reads
        // back as 200.
        brightness.setProgress(200);
        assertEquals(200, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0));
        SeekBar volume = cc.dialog.findViewById(R.id.seekbar_media_volume);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume.getMax());
        volume.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Each media button sends two key events with the same code, in the order the buttons were
        // clicked, and the list below checks exactly that.
        for (int id : new int[]{R.id.button_pause, R.id.button_pre, R.id.button_next}) cc.dialog.findViewById(id).performClick();
        List<Integer> keys = new ArrayList<>();
        for (KeyEvent e : shadowOf(audio).getDispatchedMediaKeyEvents()) keys.add(e.getKeyCode());
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
                KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS,
                KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT), keys);

        // Three broadcasts, each of which should close the dialog. Closing also stops the service,
        // so every round after the first taps the corner again to open a new one.
        Intent[] closers = {new Intent(Intent.ACTION_SCREEN_OFF),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps")};
        for (Intent closer : closers) {
            if (cc == null) {
                tapCorner(47);
                cc = startNext(ControlCenterService.class);
            }
            app.sendBroadcast(closer);
            shadowOf(Looper.getMainLooper()).idle();
            // The intent's text is used as the failure message, so a failure names the broadcast
            // that left the dialog open.
            assertFalse(closer.toString(), cc.dialog.isShowing());
            assertTrue(settle());
            assertNull(ControlCenterService.appContext);
            cc = null;
        }
        // A ringing call ends the service: its dialog goes with it, and no dead listener stays.
        tapCorner(47);
        cc = startNext(ControlCenterService.class);
        // Uses the service's own telephony manager, which is where its phone-state listener was
        // registered.
        TelephonyManager phone = (TelephonyManager) cc.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(settle());
        assertFalse(cc.dialog.isShowing());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
    }

    @Test
    public void edgeScreenAppSlotPickLaunchClear() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        // Registers an installed package with a launcher activity, a label and an icon, so that
        // the picker's result can be turned into the name and icon of the slot.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        PackageInfo pi = new PackageInfo();
        pi.packageName = notes.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(pi);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).setApplicationIcon(pi.packageName, new ColorDrawable(0xff336699));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);

        tapCorner(60);
        EdgeScreenLeftService edge = startNext(EdgeScreenLeftService.class);
        assertTrue(windows().contains(edge.screenView));
        // With no edgeScreenState saved, the apps layout is the one shown.
        assertEquals(View.VISIBLE, edge.appsLayout.getVisibility());
        assertEquals(View.GONE, edge.contactsLayout.getVisibility());
        // Slot 4 is empty at this point, so a click opens the app picker and closes the edge
        // screen instead of launching anything.
        edge.appIcons[4].performClick();
        assertTrue(settle());
        assertFalse(windows().contains(edge.screenView));
        TelephonyManager phone = (TelephonyManager) edge.getSystemService(Context.TELEPHONY_SERVICE);
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectApplicationActivity.class.getName(), open.getComponent().getClassName());
        // setup runs the activity through create and resume, and in doing so it starts the
        // ACTION_PICK_ACTIVITY chooser for a result.
        SelectApplicationActivity picker = Robolectric.buildActivity(SelectApplicationActivity.class, open).setup().get();
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
        // Returning the chosen component makes the picker save the slot and finish.
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setComponent(notes));
        assertTrue(picker.isFinishing());

        // No tap happens before this: it is the picker itself that started the edge service again.
        edge = startNext(EdgeScreenLeftService.class);
        assertEquals("Notes", edge.appNames[4].getText().toString());
        // A filled slot launches its app and then closes the edge screen.
        edge.appIcons[4].performClick();
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(settle());

        tapCorner(60);
        edge = startNext(EdgeScreenLeftService.class);
        assertTrue(edge.appIcons[4].performLongClick());
        // A cleared slot stores the string "null" rather than removing the key, so this read
        // differs from the "" default that an unset key would give.
        assertEquals("null", app.getSharedPreferences("setting", 0).getString("appImages4 PackageName", ""));
        assertEquals("", edge.appNames[4].getText().toString());
        assertEquals(R.drawable.add_orenge, shadowOf(edge.appIcons[4].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void edgeScreenContactSlotPickCallSmsClear() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        // Registers the provider under the contacts authority, so the contact lookups made by the
        // code under test reach the Contacts class above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // The saved edgeScreenState makes the contacts layout show first.
        app.getSharedPreferences("setting", 0).edit().putString("edgeScreenState", "contacts").commit();
        tapCorner(61);
        EdgeScreenRightService edge = startNext(EdgeScreenRightService.class);
        assertEquals(View.VISIBLE, edge.contactsLayout.getVisibility());
        assertEquals(View.GONE, edge.appsLayout.getVisibility());
        edge.contactPhotos[2].performClick();
        assertTrue(settle());

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectContactActivity.class.getName(), open.getComponent().getClassName());
        SelectContactActivity picker = Robolectric.buildActivity(SelectContactActivity.class, open).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Phone.CONTENT_URI, pick.intent.getData());
        // The picked URI ends in 7, so the provider returns the row that has a display name.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertTrue(picker.isFinishing());

        edge = startNext(EdgeScreenRightService.class);
        assertEquals(View.VISIBLE, edge.contactsLayout.getVisibility());
        // The short name is the first letter of the display name.
        assertEquals("M", edge.contactShortNames[2].getText().toString());
        assertEquals("Mira Holt", edge.contactNames[2].getText().toString());
        // Clicking a filled contact slot shows its extra buttons instead of acting at once.
        edge.contactPhotos[2].performClick();
        assertEquals(View.VISIBLE, edge.moreButtons[2].getVisibility());
        edge.callIcons[2].performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call intent carries the stored number, unchanged, under the tel scheme.
        assertEquals("tel:010-5550-1234", call.getDataString());
        assertTrue(settle());

        tapCorner(61);
        edge = startNext(EdgeScreenRightService.class);
        edge.contactPhotos[2].performClick();
        edge.smsIcons[2].performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the presence of the number is checked, not the exact form of the URI.
        assertTrue(sms.getDataString().contains("010-5550-1234"));
        assertTrue(settle());

        tapCorner(61);
        edge = startNext(EdgeScreenRightService.class);
        assertTrue(edge.contactPhotos[2].performLongClick());
        assertEquals("null", app.getSharedPreferences("setting", 0).getString("contactImages2 Name", ""));
        assertEquals("", edge.contactNames[2].getText().toString());
        assertEquals(R.drawable.add_green, shadowOf(edge.contactPhotos[2].getDrawable()).getCreatedFromResId());

        // A contact with no display name is still saved, with an empty short name.
        edge.contactPhotos[3].performClick();
        assertTrue(settle());
        // The empty slot's click started the contact picker; setup makes it start its pick
        // request, and the result then points at row 8.
        picker = Robolectric.buildActivity(SelectContactActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "8")));
        edge = startNext(EdgeScreenRightService.class);
        assertEquals("", edge.contactShortNames[3].getText().toString());
        // The slot is marked as filled even though the short name is empty.
        assertEquals(R.drawable.added_blue, shadowOf(edge.contactPhotos[3].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void immersiveModeTogglesItsWindow() {
        tapCorner(58);
        ImmersiveModeService immersive = startNext(ImmersiveModeService.class);
        assertEquals(app.getString(R.string.action58_on), ShadowToast.getTextOfLatestToast());
        View overlay = immersive.overlayView;
        assertTrue(windows().contains(overlay));
        // The flags are masked so that only these two are checked, whatever other UI flags are
        // set.
        int ui = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        assertEquals(ui, overlay.getSystemUiVisibility() & ui);
        assertTrue((((WindowManager.LayoutParams) overlay.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // A second tap with the same action while the service is running turns immersive mode off
        // and asks for that service to be stopped.
        tapCorner(58);
        assertEquals(app.getString(R.string.action58_off), ShadowToast.getTextOfLatestToast());
        assertEquals(ImmersiveModeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The stop request is only recorded by the shadow, so the test destroys the one running
        // controller itself, as the system would.
        running.remove(0).destroy();
        assertFalse(windows().contains(overlay));
        assertNull(ImmersiveModeService.appContext);
    }

    @Test
    public void screenOffLowersTimeoutUntilKeyOrScreenOff() {
        allowWriteSettings(true);
        ContentResolver resolver = app.getContentResolver();
        // 60000 ms is the value the service is expected to restore.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        // The two rounds end the service in different ways: round 0 with a volume-up key on its
        // view, round 1 with a screen-off broadcast.
        for (int round = 0; round < 2; round++) {
            tapCorner(56);
            ScreenOffService screenOff = startNext(ScreenOffService.class);
            View view = screenOff.screenOffView;
            assertTrue(windows().contains(view));
            // While the view is showing, the timeout is lowered to the service's short constant.
            assertEquals(ScreenOffService.SHORT_TIMEOUT, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
            if (round == 0) view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            else app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            assertTrue(settle());
            assertFalse(windows().contains(view));
            // After the service ends, the timeout is back to the earlier value, so the service
            // must have saved it before lowering it.
            assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 0));
        }
    }

    @Test
    public void screenOffWithoutWriteSettingsOpensPermissionScreen() {
        // Write-settings is denied, so the tap must take the permission-screen path.
        allowWriteSettings(false);
        tapCorner(56);
        // No start intent for ScreenOffService may appear anywhere in the queue.
        for (Intent started : shadowOf(app).getAllStartedServices())
            assertFalse(started.getComponent().getClassName().endsWith("ScreenOffService"));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals(app.getString(R.string.permission_screen_off), ShadowToast.getTextOfLatestToast());
    }
}
