/*
 * Drives each edge-bar and corner settings screen through its row on the real MainActivity. It
 * checks that slider, switch, colour and gesture choices reach three places at once: the "setting"
 * preferences, the screen's own labels, and the overlay window or action of the running services.
 * Each test first calls startServices, which builds the accessibility service and then
 * GestureService from the intent the accessibility service queued. open then clicks a main-screen
 * row and builds the screen it started. New overlay windows are found by comparing the window
 * manager's views before and after a tap, and the services live in static controllers that
 * tearDown destroys and nulls.
 */
package com.app.skillist.gesturebar.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPanelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGradientDrawable;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The eight area screens, each opened from its row on the main screen, run as a user would with
 * the services running: settings, colour picker and gesture assignment. The static helpers are
 * shared with AreaRulesTest. The service classes are instrumented so that their wall-clock reads
 * (the "& Wait" gestures) follow the looper clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.skillist.gesturebar.service")
public class AreaScreensTest {
    /**
     * Static so the static helpers can reach the running services; null between tests, so every
     * test must call startServices itself.
     */
    static ServiceController<GestureAccessibilityService> accessibility;
    static ServiceController<GestureService> bars;

    @After
    public void tearDown() {
        stopServices();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // Same file name and mode the app uses, so what the screens write shows up here.
        return app().getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything that falls due in that
        // time; work the screens or services post does not run without it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The user has turned the accessibility service on; it starts GestureService as on a device. */
    static void startServices() {
        // Reports the overlay permission as granted so the services add their windows instead of
        // stopping at the permission check.
        ShadowSettings.setCanDrawOverlays(true);
        accessibility = Robolectric.buildService(GestureAccessibilityService.class).create();
        Intent started;
        // Drains every queued service start and builds only GestureService from its own intent; if
        // none was queued, bars stays null and tapAndGetNewOverlay's one-window check fails.
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GestureService.class.getName())) {
                bars = Robolectric.buildService(GestureService.class, started).create();
            }
        }
        // Gives the services' delayed start-up work 600 ms of looper time before any screen is
        // opened.
        idle(600);
    }

    static void stopServices() {
        // The null checks cover tests that failed before startServices finished.
        if (bars != null) bars.destroy();
        if (accessibility != null) accessibility.destroy();
        bars = null;
        accessibility = null;
        // The static context is cleared so the next test's screens do not start with one left over
        // from this test.
        SettingsBaseActivity.appContext = null;
    }

    static <T extends Activity> T open(int mainRow, Class<T> screen) {
        // setup runs create, start and resume, so the row's click listener is in place before the
        // click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(mainRow).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails early if the row opens a different screen; the same intent, extras included, then
        // builds the screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The overlay windows (plain views with a size) the services have added. */
    static List<View> overlays() {
        WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews()) {
            // Only windows whose class is exactly View and whose width is non-zero count, so
            // layouts and other View subclasses are never returned.
            if (v.getClass() == View.class && params(v).width != 0) views.add(v);
        }
        return views;
    }

    static WindowManager.LayoutParams params(View v) {
        return (WindowManager.LayoutParams) v.getLayoutParams();
    }

    /** Taps, waits for the service's delayed addView and returns the one window added. */
    static View tapAndGetNewOverlay(View toTap) {
        // Comparing before and after means windows already added for other areas do not affect
        // which one is returned.
        List<View> before = overlays();
        toTap.performClick();
        idle(600);
        List<View> added = overlays();
        added.removeAll(before);
        // None means the tap did not start the area; two means something else was added in the
        // same 600 ms.
        assertEquals(1, added.size());
        return added.get(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both the current uptime, which idleFor also advances, so
        // gaps made with idle count as real elapsed time.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Drags the slider's thumb to fraction of its track and lifts the finger. */
    static void drag(SeekBar seek, float fraction) {
        float y = seek.getHeight() / 2f;
        // Measured along the track between the paddings: width 300 with 15 padding on each side
        // and fraction 0.3 gives x = 15 + 0.3 × 270 = 96.
        float x = seek.getPaddingLeft() + fraction * (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight());
        // The finger goes down at the centre and then moves, so the final progress comes from the
        // MOVE position.
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, y);
        touch(seek, MotionEvent.ACTION_MOVE, x, y);
        touch(seek, MotionEvent.ACTION_UP, x, y);
    }

    /** Touches the overlay, holds for holdMs, then moves (dx, dy) and lifts: (0, 0, 0) is a tap. */
    static void gesture(View overlay, float dx, float dy, long holdMs) {
        touch(overlay, MotionEvent.ACTION_DOWN, 200, 200);
        // The hold is looper time between DOWN and MOVE: 1000 makes a long press, 600 a swipe that
        // ends with a wait, 0 a plain swipe.
        idle(holdMs);
        touch(overlay, MotionEvent.ACTION_MOVE, 200 + dx, 200 + dy);
        touch(overlay, MotionEvent.ACTION_UP, 200 + dx, 200 + dy);
        // Lets an action the service posts on lift run before the test checks it.
        idle(10);
    }

    static AlertDialog latestAlert() {
        // Cast to the support AlertDialog; any other kind of latest dialog throws here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void pressOk() {
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** Taps a row of the picker list that is showing. */
    static void pick(int row) {
        ListView list = latestAlert().getListView();
        // A fresh row view is made from the adapter, and the row is passed as both position and
        // id, so the list's item listener sees an ordinary tap.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle(10);
    }

    /** Types the colour into the picker's hex field and presses its OK button. */
    static void chooseColour(int colour) {
        AlertDialog picker = latestAlert();
        // The hex field's id comes from the colour picker library's resources, not the app's.
        EditText hex = picker.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hex.requestFocus();
        // %08X keeps all eight digits, alpha included, so 0xFF3366AA is typed as FF3366AA.
        hex.setText(String.format("%08X", colour));
        pressOk();
    }

    static List<Integer> globalActions() {
        // Every global action the accessibility service has performed since creation, in order.
        return shadowOf(accessibility.get()).getGlobalActionsPerformed();
    }

    // ---- settings ----

    @Test
    public void leftBarSliderMovesTheBarLiveAndSavesOnRelease() {
        startServices();
        BarLeftActivity screen = open(R.id.linear_left_bar, BarLeftActivity.class);
        View bar = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        assertTrue(prefs().getBoolean("leftStart", false));
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, params(bar).gravity);

        SeekBar y = screen.findViewById(R.id.seekbar_bar_y);
        // Pressed and moved but not lifted, so the checks that follow see the live state before
        // release.
        touch(y, MotionEvent.ACTION_DOWN, y.getWidth() / 2f, 5);
        touch(y, MotionEvent.ACTION_MOVE, y.getPaddingLeft() + 0.2f * (y.getWidth() - 50), 5);
        int p = y.getProgress();
        // Label and offset are both centred on 50: progress 70 shows "20" and moves the bar by 20%
        // of the screen height.
        assertEquals(String.valueOf(p - 50), text(screen, R.id.textview_y_level));
        assertEquals(accessibility.get().getScreenHeight() * (p - 50) / 100, params(bar).y);
        // Nothing is saved while the finger is down; the value is written only on ACTION_UP.
        assertFalse(prefs().contains("leftPositionY"));
        touch(y, MotionEvent.ACTION_UP, y.getPaddingLeft() + 0.2f * (y.getWidth() - 50), 5);
        assertEquals(p, prefs().getInt("leftPositionY", -1));

        SeekBar width = screen.findViewById(R.id.seekbar_bar_width);
        drag(width, 0.3f);
        // Label and window width are progress plus one, so progress 0 still gives a 1-pixel bar.
        int w = width.getProgress() + 1;
        assertEquals(String.valueOf(w), text(screen, R.id.textview_width_level));
        assertEquals(w, params(bar).width);
        assertEquals(w, prefs().getInt("leftWidth", -1));

        screen.findViewById(R.id.linear_service).performClick();
        assertFalse(prefs().getBoolean("leftStart", true));
        assertFalse(overlays().contains(bar));
    }

    @Test
    public void bottomBarSwitchesAndCentredXReachTheRunningBar() {
        startServices();
        BarBottomActivity screen = open(R.id.linear_bottom_bar, BarBottomActivity.class);
        // This click leaves the area off with no window, so the row tap that follows is what adds
        // the bar.
        screen.findViewById(R.id.switch_service).performClick();
        assertFalse(prefs().getBoolean("bottomStart", true));
        assertTrue(overlays().isEmpty());
        View bar = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        assertTrue(prefs().getBoolean("bottomStart", false));

        int imeFlag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // The mask checks only this one flag bit, whatever other flags the window has.
        assertEquals(imeFlag, params(bar).flags & imeFlag);
        screen.findViewById(R.id.linear_keyboard).performClick();
        assertFalse(prefs().getBoolean("bottomBarKeyboardHide,", true));
        // Turning the option off clears the bit on the live window, with no restart, and a toast
        // reports it.
        assertEquals(0, params(bar).flags & imeFlag);
        assertEquals(screen.getString(R.string.keyboard_hide_off), ShadowToast.getTextOfLatestToast());

        SeekBar x = screen.findViewById(R.id.seekbar_bar_x);
        drag(x, 0.8f);
        int p = x.getProgress();
        assertEquals(String.valueOf(p - 50), text(screen, R.id.textview_x_level));
        // Same centring against screen width: progress 80 puts the bar 30% of the width off
        // centre.
        assertEquals(accessibility.get().getScreenWidth() * (p - 50) / 100, params(bar).x);
        assertEquals(p, prefs().getInt("bottomPositionX", -1));
    }

    @Test
    public void brightnessBarSwitchesAndHeightReachTheAccessibilityService() {
        // Granted before anything starts, so the brightness area does not stop at a settings
        // request.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_SETTINGS);
        startServices();
        BarBrightnessActivity screen = open(R.id.linear_brightness_bar, BarBrightnessActivity.class);
        // Here the switch itself starts the area, and the guide dialog it opens must be closed
        // before other dialogs are checked.
        View bar = tapAndGetNewOverlay(screen.findViewById(R.id.switch_service));
        assertTrue(prefs().getBoolean("brightnessStart", false));
        assertTrue(latestAlert().isShowing()); // the brightness guide
        pressOk();

        screen.findViewById(R.id.linear_software_level).performClick();
        // The row opens a confirmation first; the switch stays off until OK.
        assertFalse(((Switch) screen.findViewById(R.id.switch_software_level)).isChecked());
        pressOk();
        assertTrue(((Switch) screen.findViewById(R.id.switch_software_level)).isChecked());
        assertTrue(prefs().getBoolean("brightnessSoftwareLevel", false));
        screen.findViewById(R.id.linear_brightness).performClick();
        assertFalse(prefs().getBoolean("brightnessGesture", true));

        SeekBar height = screen.findViewById(R.id.seekbar_bar_height);
        drag(height, 0.9f);
        // Height is the raw progress, with no offset, unlike the position sliders.
        assertEquals(height.getProgress(), params(bar).height);
        assertEquals(String.valueOf(height.getProgress()), text(screen, R.id.textview_height_level));
        assertEquals(height.getProgress(), prefs().getInt("brightnessHeight", -1));
    }

    @Test
    public void topLeftRoundCornerHidesBorderRowsAndResizesLive() {
        startServices();
        CornerTopLeftActivity screen = open(R.id.linear_top_left_corner, CornerTopLeftActivity.class);
        View corner = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        assertTrue(corner.getBackground() instanceof GradientDrawable);

        screen.findViewById(R.id.linear_round_corner).performClick();
        // Lets the corner's redraw run before its background and the hidden border rows are
        // checked.
        idle(500);
        assertEquals(View.GONE, screen.findViewById(R.id.linear_border).getVisibility());
        assertTrue(prefs().getBoolean("cornerTopLeftRound", false));
        assertFalse(corner.getBackground() instanceof GradientDrawable); // the tinted round drawable
        screen.findViewById(R.id.switch_round_corner).performClick();
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_border).getVisibility());
        assertFalse(prefs().getBoolean("cornerTopLeftRound", true));
        assertTrue(corner.getBackground() instanceof GradientDrawable);

        SeekBar size = screen.findViewById(R.id.seekbar_corner_size);
        drag(size, 0.6f);
        int s = size.getProgress();
        assertEquals(String.valueOf(s), text(screen, R.id.textview_corner_size_level));
        // One slider sets both width and height, so the corner window stays square.
        assertEquals(s, params(corner).width);
        assertEquals(s, params(corner).height);
        assertEquals(s, prefs().getInt("cornerTopLeftSize", -1));
    }

    @Test
    public void bottomRightCornerKeyboardSizeAndSwitchReachGestureService() {
        startServices();
        CornerBottomRightActivity screen = open(R.id.linear_bottom_right_corner, CornerBottomRightActivity.class);
        View corner = tapAndGetNewOverlay(screen.findViewById(R.id.switch_service));

        // Clearing the keyboard option takes FLAG_ALT_FOCUSABLE_IM off the corner window.
        screen.findViewById(R.id.switch_keyboard).performClick();
        assertFalse(prefs().getBoolean("cornerBottomRightKeyboardHide", true));
        assertEquals(0, params(corner).flags & WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        SeekBar border = screen.findViewById(R.id.seekbar_border_size);
        drag(border, 1f);
        // The end of the track stores 20, and the same value becomes the stroke width of the
        // corner's drawable.
        assertEquals(20, prefs().getInt("cornerBottomRightBorderSize", -1));
        assertEquals(20, ((ShadowGradientDrawable) shadowOf(corner.getBackground())).getStrokeWidth());
        SeekBar size = screen.findViewById(R.id.seekbar_corner_size);
        drag(size, 0.25f);
        assertEquals(size.getProgress(), params(corner).width);
        assertEquals(size.getProgress(), prefs().getInt("cornerBottomRightSize", -1));

        screen.findViewById(R.id.linear_service).performClick();
        assertFalse(prefs().getBoolean("cornerBottomRightStart", true));
        assertFalse(overlays().contains(corner));
    }

    // ---- colour picker ----

    @Test
    public void rightBarFillColourFromPanelIsSavedShownAndApplied() {
        startServices();
        BarRightActivity screen = open(R.id.linear_right_bar, BarRightActivity.class);
        View bar = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        screen.findViewById(R.id.cpv_color_panel_old).performClick();
        // Lets the picker dialog show before chooseColour looks for it.
        idle(10);
        chooseColour(0xFF3366AA);
        assertEquals(0xFF3366AA, prefs().getInt("rightColor", 0));
        assertEquals(0xFF3366AA, ((ColorPanelView) screen.findViewById(R.id.cpv_color_panel_old)).getColor());
        assertEquals(0xFF3366AA, ((GradientDrawable) bar.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void topRightBorderColourFromRowIsSavedShownAndApplied() {
        startServices();
        CornerTopRightActivity screen = open(R.id.linear_top_right_corner, CornerTopRightActivity.class);
        View corner = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        // For corners the border colour is picked from its row, shown in its own panel, and
        // applied to the stroke, not the fill.
        screen.findViewById(R.id.linear_border_color).performClick();
        idle(10);
        chooseColour(0xFF22AA44);
        assertEquals(0xFF22AA44, prefs().getInt("cornerTopRightBorderColor", 0));
        assertEquals(0xFF22AA44, ((ColorPanelView) screen.findViewById(R.id.panel_border_color)).getColor());
        assertEquals(0xFF22AA44, ((ShadowGradientDrawable) shadowOf(corner.getBackground())).getStrokeColor());
    }

    // ---- gesture assignment ----

    @Test
    public void topLeftLongPressPerformsThePickedAction() {
        startServices();
        CornerTopLeftActivity screen = open(R.id.linear_top_left_corner, CornerTopLeftActivity.class);
        View corner = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        screen.findViewById(R.id.linear_longpress).performClick();
        // Row 1 of the first list opens a second list, and row 6 of that list is the action.
        pick(1); // Normal Action
        pick(6); // Quick Setting
        assertEquals("Quick Setting", text(screen, R.id.textview_longpress_text));
        // The stored code is 7 for row 6, so stored codes are not the row numbers.
        assertEquals(7, prefs().getInt("Top Left Long Press", -1));
        gesture(corner, 0, 0, 1000);
        // A 1000 ms hold with no movement must produce exactly this one global action.
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_QUICK_SETTINGS), globalActions());
    }

    @Test
    public void bottomLeftAppPickIsSavedShownAndLaunched() {
        startServices();
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.NotesActivity");
        // Registers a launchable activity with a label, so the picked component has a name to
        // show.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(notes).nonLocalizedLabel = "Notes";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(notes, launcher);

        CornerBottomLeftActivity screen = open(R.id.linear_bottom_left_corner, CornerBottomLeftActivity.class);
        View corner = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        screen.findViewById(R.id.linear_swiperight_wait).performClick();
        pick(3); // Application
        // Choosing Application starts a system activity picker for a result instead of showing a
        // list.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, chooser.intent.getAction());
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setComponent(notes));
        // Lets the screen's posted work finish before the label and preferences are read.
        idle(4000);
        assertEquals("Notes", text(screen, R.id.textview_swiperight_wait_text));
        assertEquals(14, prefs().getInt("Bottom Left Swipe Right & Wait", -1));
        // Besides the action code, the chosen app's package is saved under the gesture key with a
        // suffix.
        assertEquals("com.example.notes", prefs().getString("Bottom Left Swipe Right & Wait PackageName", null));

        gesture(corner, 150, 0, 600);
        assertEquals(notes, shadowOf(app()).getNextStartedActivity().getComponent());
        // Reopening from the main screen reads the saved choice back, so the label survives a new
        // activity.
        CornerBottomLeftActivity reopened = open(R.id.linear_bottom_left_corner, CornerBottomLeftActivity.class);
        assertEquals("Notes", text(reopened, R.id.textview_swiperight_wait_text));
    }

    @Test
    public void rightBarShortcutIsSavedShownAndOpened() {
        startServices();
        BarRightActivity screen = open(R.id.linear_right_bar, BarRightActivity.class);
        View bar = tapAndGetNewOverlay(screen.findViewById(R.id.linear_service));
        screen.findViewById(R.id.linear_swipeleft).performClick();
        pick(4); // Shortcut
        // Shortcuts take two results: the first names a creator activity, and the screen then
        // starts that creator for a second result.
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        Intent creator = new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setClassName("com.example.maps", "com.example.maps.PlaceShortcut");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, creator);
        ShadowActivity.IntentForResult create = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(creator.getComponent(), create.intent.getComponent());
        Intent place = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=harbour"));
        // The creator's result carries the shortcut's name and the intent it opens, in the
        // standard shortcut extras.
        shadowOf(screen).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Harbour").putExtra(Intent.EXTRA_SHORTCUT_INTENT, place));
        idle(2000);
        assertEquals("(Shortcut) Harbour", text(screen, R.id.textview_swipeleft_text));
        assertEquals(15, prefs().getInt("Right Swipe Left", -1));

        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // The empty loop above drains the activities already started, so the next one read is what
        // the left swipe, with no hold, opens.
        gesture(bar, -150, 0, 0);
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(place.getData(), opened.getData());
    }
}
