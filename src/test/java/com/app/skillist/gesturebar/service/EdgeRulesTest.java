/*
 * Checks the edge screen services' touch and slot rules by building each service through
 * Robolectric's service controller, driving its overlay with raw MotionEvents or clicks, and
 * reading its public fields, view visibilities and the "setting" preferences. Every service made
 * by edge is kept in built so tearDown can destroy it. Tests that need a service gone sooner take
 * it off the end of built and destroy it themselves. Dismissal is seen as the service stopping
 * itself once the main looper has run its queued work.
 */
package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.app.skillist.gesturebar.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

/** The edge screen's rules: tap slop and swipe direction, slot keys, one expanded contact slot, what closes it. */
@RunWith(RobolectricTestRunner.class)
public class EdgeRulesTest {
    Application app;
    SharedPreferences prefs;
    /**
     * Controllers of every service built by edge, destroyed by tearDown in build order.
     */
    final List<ServiceController<?>> built = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Overlay permission is granted before any service starts, because the services add
        // windows over other apps.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        for (ServiceController<?> c : built) c.destroy();
    }

    <T extends EdgeScreenService> T edge(Class<T> cls) {
        // Running create and then startCommand, with flags 0 and start id 1, runs the service as a
        // started service. The controller is kept so tearDown can destroy it.
        ServiceController<T> c = Robolectric.buildService(cls).create().startCommand(0, 1);
        built.add(c);
        return c.get();
    }

    /** A horizontal drag on the overlay from x to x + dx, in raw pixels. */
    void drag(EdgeScreenService edge, float x, float dx) {
        // Both events share downTime t, and the UP is stamped 80 ms later. Because y moves from
        // 300 to 340, even a 1 px drag carries 40 px of vertical travel and still counts as a tap.
        long t = SystemClock.uptimeMillis();
        edge.screenView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 300, 0));
        edge.screenView.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x + dx, 340, 0));
    }

    boolean dismissed(EdgeScreenService edge) {
        // The stop is read only after the main looper has run its queued tasks, so a stop the
        // service posts still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(edge).isStoppedBySelf();
    }

    @Test
    public void tapSlopAndSwipeDirectionPerSide() {
        EdgeScreenLeftService left = edge(EdgeScreenLeftService.class);
        // A 4 px move to the right on the left-side screen is a swipe that switches to the
        // contacts page, so contacts shows and apps is gone.
        drag(left, 150f, 4f);
        assertEquals("contacts", left.mode);
        assertEquals(View.VISIBLE, left.contactsLayout.getVisibility());
        assertEquals(View.GONE, left.appsLayout.getVisibility());
        // In contacts mode a -3.9 px move is still a tap, so it closes the screen and leaves mode
        // as contacts.
        drag(left, 150f, -3.9f);
        assertEquals("contacts", left.mode);
        assertTrue(dismissed(left));

        left = edge(EdgeScreenLeftService.class);
        // A 3.7 px move in the same direction as the switching swipe is under the slop, so it
        // dismisses like a tap.
        drag(left, 150f, 3.7f);
        assertTrue(dismissed(left));
        left = edge(EdgeScreenLeftService.class);
        // A 4 px move to the left, away from the page switch, also closes the screen.
        drag(left, 150f, -4f);
        assertTrue(dismissed(left));

        EdgeScreenRightService right = edge(EdgeScreenRightService.class);
        // The right side mirrors the left: a leftward swipe opens contacts and keeps the screen
        // up, and the opposite swipe closes it.
        drag(right, 150f, -40f);
        assertFalse(dismissed(right));
        assertEquals("contacts", right.mode);
        drag(right, 150f, 40f);
        assertTrue(dismissed(right));
        // Taking the last service off built before destroying it keeps tearDown from destroying it
        // again. The mode that service was in is then expected in edgeScreenState.
        built.remove(built.size() - 1).destroy();
        assertEquals("contacts", prefs.getString("edgeScreenState", ""));
    }

    @Test
    public void slotKeysBindPickAndClearTheirOwnSlot() {
        // The accessibility service is only created, never given a start command, and tearDown
        // destroys it with the rest.
        ServiceController<GestureAccessibilityService> accessibility = Robolectric.buildService(GestureAccessibilityService.class).create();
        built.add(accessibility);
        // Giving this package an icon lets app slot 3, saved with this package and its
        // MainActivity, show a real app.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.mipmap.ic_launcher));
        // A slot key is the slot prefix with its index, then a space and the field name. These
        // writes fill only app slot 3 and contact slot 7.
        prefs.edit().putString("appImages3 Name", "Gesture").putString("appImages3 PackageName", app.getPackageName())
                .putString("appImages3 ActivityName", "com.app.skillist.gesturebar.activity.MainActivity")
                .putString("contactImages7 Name", "Ola Nym").putString("contactImages7 ShortName", "O")
                .putString("contactImages7 PhoneNumber", "555-0101").commit();
        EdgeScreenRightService edge = edge(EdgeScreenRightService.class);
        for (int i = 0; i < 10; i++) {
            // Each of the ten slots reads only its own keys, so only slot 3 gets an app name and
            // only slot 7 gets a contact; the rest stay empty.
            assertEquals(i == 3 ? "Gesture" : "", edge.appNames[i].getText().toString());
            assertEquals(i == 7 ? "Ola Nym" : "", edge.contactNames[i].getText().toString());
            assertEquals(i == 7 ? "O" : "", edge.contactShortNames[i].getText().toString());
        }
        assertEquals(R.drawable.added_green, shadowOf(edge.contactPhotos[7].getDrawable()).getCreatedFromResId());
        // A long press on an empty app slot is not consumed, so there is nothing to clear.
        assertFalse(edge.appIcons[5].performLongClick());

        // Tapping an empty contact slot opens a picker. Its extras give the slot key to fill and
        // the side that asked.
        edge.contactPhotos[8].performClick();
        Intent pick = shadowOf(app).getNextStartedActivity();
        assertEquals("contactImages8", pick.getStringExtra("contactNum"));
        assertEquals("right", pick.getStringExtra("where"));
        // A new service is built before the next click and again before clearing, so each step
        // starts from a freshly loaded screen.
        edge = edge(EdgeScreenRightService.class);
        edge.appIcons[5].performClick();
        pick = shadowOf(app).getNextStartedActivity();
        assertEquals("appImages5", pick.getStringExtra("applicationNum"));

        edge = edge(EdgeScreenRightService.class);
        // A long press on a filled app slot clears it by writing the string "null" to its package
        // and activity keys. Contact slot 7 is left alone.
        assertTrue(edge.appIcons[3].performLongClick());
        assertEquals("null", prefs.getString("appImages3 PackageName", ""));
        assertEquals("null", prefs.getString("appImages3 ActivityName", ""));
        assertEquals("Ola Nym", prefs.getString("contactImages7 Name", ""));
        // A contact slot clears the same way through its PhoneNumber key, and its photo goes back
        // from added_green to add_green.
        assertTrue(edge.contactPhotos[7].performLongClick());
        assertEquals("null", prefs.getString("contactImages7 PhoneNumber", ""));
        assertEquals(R.drawable.add_green, shadowOf(edge.contactPhotos[7].getDrawable()).getCreatedFromResId());
    }

    @Test
    public void onlyOneContactSlotExpandedAndTapOutsideCollapsesIt() {
        prefs.edit().putString("edgeScreenState", "contacts")
                .putString("contactImages1 Name", "Ana Lee").putString("contactImages1 ShortName", "A")
                .putString("contactImages4 Name", "Bo Kim").putString("contactImages4 ShortName", "B").commit();
        EdgeScreenLeftService edge = edge(EdgeScreenLeftService.class);
        // Tapping photo 1 and then photo 4 moves the expansion. Slot 1 shows its name again, slot
        // 4 shows its more buttons in place of the name, and selectedIndex points to slot 4.
        edge.contactPhotos[1].performClick();
        edge.contactPhotos[4].performClick();
        assertEquals(4, edge.selectedIndex);
        assertEquals(View.GONE, edge.moreButtons[1].getVisibility());
        assertEquals(View.VISIBLE, edge.contactNames[1].getVisibility());
        assertEquals(View.VISIBLE, edge.moreButtons[4].getVisibility());
        assertEquals(View.GONE, edge.contactNames[4].getVisibility());

        // While a slot is open, a tap only collapses it: selectedIndex goes back to -1 and the
        // screen stays up.
        drag(edge, 150f, 1f);
        assertFalse(dismissed(edge));
        assertEquals(-1, edge.selectedIndex);
        assertEquals(View.GONE, edge.moreButtons[4].getVisibility());
        assertEquals(View.VISIBLE, edge.contactNames[4].getVisibility());

        // A long press on the expanded slot is consumed and collapses it, so the next tap finds
        // nothing open and dismisses.
        edge.contactPhotos[4].performClick();
        assertTrue(edge.contactPhotos[4].performLongClick());
        assertEquals(View.GONE, edge.moreButtons[4].getVisibility());
        drag(edge, 150f, 1f);
        assertTrue(dismissed(edge));
    }

    @Test
    public void screenOffHomeRecentsAndRingingDismiss() {
        // Screen off closes the screen, and so does a close-system-dialogs broadcast whose reason
        // is homekey or recentapps.
        Intent[] closers = {new Intent(Intent.ACTION_SCREEN_OFF),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"),
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps")};
        for (Intent closer : closers) {
            EdgeScreenLeftService edge = edge(EdgeScreenLeftService.class);
            // A close-dialogs broadcast with another reason, here assist, goes first and must
            // leave the screen up.
            app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "assist"));
            assertFalse(dismissed(edge));
            app.sendBroadcast(closer);
            assertTrue(closer.toString(), dismissed(edge));
            // Each round's stopped service is destroyed and dropped from built before the next one
            // is built.
            built.remove(built.size() - 1).destroy();
        }
        EdgeScreenRightService edge = edge(EdgeScreenRightService.class);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Setting the call state to ringing closes the right-side screen too.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "555-0199");
        assertTrue(dismissed(edge));
    }
}
