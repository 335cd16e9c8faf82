/*
 * Pins down the numbers behind gesture handling: the tap box, which axis a swipe follows, the hold
 * times that turn a move into swipe-and-wait or a hold into a long press, which action codes show
 * a toast, the volume limits and the home-key countdown. Each test saves settings and starts both
 * services through OverlayHost.start. It then drives overlay views with touch, swipe and tap while
 * idle moves the looper clock. Results are read from the shadow accessibility service, the toasts,
 * the audio manager and the started activities.
 */
package com.app.skillist.gesturebar.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules under the gestures: thresholds, wait times, paired action codes, volume, countdown. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.app.skillist.gesturebar.service")
public class GestureRulesTest extends OverlayHost {
    // Global action ids: back 1, home 2, recents 3, notifications 4, quick settings 5, power 6, split 7.

    @Test
    public void movesInsideFortyPixelsAreTapsAndTheLargerAxisPicksTheSwipe() {
        // Bottom codes 1, 3, 6 and 7 come out as global actions 2, 1, 4 and 5. Top-left codes 8, 4
        // and 2 come out as 6, 7 and 3. The expected list below is read with this mapping.
        start("cornerTopLeftStart", true, "Bottom Single Tap", 1, "Bottom Swipe Up", 3, "Bottom Swipe Left", 6,
                "Bottom Swipe Right", 7, "Top Left Single Tap", 8, "Top Left Swipe Down", 4, "Top Left Swipe Right", 2);
        // Each axis is tested on its own against 40: (39, -39) is a tap even though its length is
        // over 40, 39.9 is a tap, and 40 is a swipe. (30, -50) follows the larger y to Swipe Up.
        // On the bottom bar, equal axes such as (-60, -60) and (60, -60) go horizontal, to Left
        // and Right.
        float[][] bottomMoves = {{39, -39}, {39.9f, 0}, {0, -40}, {-40, 0}, {40, 0}, {30, -50}, {-60, -60}, {60, -60}, {0, 60}};
        // On the top-left corner, (-39, 39) is a tap, both (60, 60) and (-60, 60) give Swipe Down,
        // and (45, 44) is a Swipe Right by one pixel.
        float[][] cornerMoves = {{-39, 39}, {60, 60}, {-60, 60}, {45, 44}};
        for (float[] move : bottomMoves) swipe(GestureService.bottomView, move);
        for (float[] move : cornerMoves) swipe(GestureAccessibilityService.topLeftView, move);
        // The bottom bar has no swipe down, so the last bottom move runs nothing.
        assertEquals(List.of(2, 2, 1, 4, 5, 1, 4, 5, 6, 7, 7, 3), shadowOf(acc.get()).getGlobalActionsPerformed());
    }

    @Test
    public void savedWaitLevelSetsWhenAMoveBecomesSwipeAndWaitAndWhenAHoldIsALongPress() {
        // Level 14 gives 25 * 8 + 450 = 650 ms wait and 800 ms long press.
        start("waitTimeLevel", 14, "leftStart", true, "Left Long Press", 1, "Left Swipe Up & Wait", 3, "Left Swipe Up", 6);
        View left = GestureService.leftView;

        // A move 1 ms before the 650 ms wait does nothing yet. The move at exactly 650 ms makes
        // the gesture Swipe Up & Wait (code 3, global 1), which has run by the time the UP is
        // done.
        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        idle(649);
        touch(left, MotionEvent.ACTION_MOVE, 0, -100);
        assertEquals(List.of(), performed());
        idle(1);
        touch(left, MotionEvent.ACTION_MOVE, 0, -100);
        touch(left, MotionEvent.ACTION_UP, 0, -100);
        // The long idle shows that a gesture already taken as a swipe never fires the long press.
        idle(1000);
        assertEquals(List.of(1), performed());

        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        // A still hold runs Long Press (code 1, global 2) at 800 ms while the finger is still
        // down, not at the UP.
        idle(799);
        assertEquals(1, performed().size());
        idle(1);
        assertEquals(List.of(1, 2), performed());
        touch(left, MotionEvent.ACTION_UP, 0, 0);

        // Moving after the wait but inside the tap box is a long press too, and only once.
        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        idle(650);
        touch(left, MotionEvent.ACTION_MOVE, 10, 10);
        idle(1000);
        touch(left, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(List.of(1, 2, 2), performed());
    }

    @Test
    public void firstCodeOfEachPairToastsOnlyWhenEnabledAndTheSecondAlways() {
        // Camera permission, a camera with id 0 and notification policy access let every pair run,
        // including the torch and ringer codes.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(notificationManager()).setNotificationPolicyAccessGranted(true);
        start("actionToast", false);
        int[][] pairs = {{16, 38}, {17, 39}, {18, 40}, {19, 41}, {23, 42}, {9, 43}, {21, 44}, {22, 45}, {28, 50},
                {29, 51}, {48, 49}, {27, 62}, {12, 63}, {46, 64}, {13, 65}, {35, 66}, {11, 67}};
        List<String> wrong = new ArrayList<>();
        for (int[] pair : pairs) {
            for (int i = 0; i < 2; i++) {
                // Music volume is set back to 7 before every tap so the volume codes never sit at
                // a limit, where even the plain code shows a toast.
                audio().setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
                int before = ShadowToast.shownToastCount();
                tap(pair[i]);
                // Mismatches are collected instead of asserted one at a time, so a failure lists
                // every code with the number of toasts it showed.
                if (ShadowToast.shownToastCount() - before != i) wrong.add(pair[i] + " showed " + (ShadowToast.shownToastCount() - before));
            }
        }
        assertEquals(new ArrayList<String>(), wrong);

        // Turning toasts on through the service makes the plain code 16 show a toast too, with the
        // action16_off text.
        acc.get().setActionToastEnabled(true);
        tap(16);
        assertEquals(app.getString(R.string.action16_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void volumeStepsStopAtTheLimitsWithTheLimitToast() {
        start("actionToast", false);
        String max = app.getString(R.string.volume_max), min = app.getString(R.string.volume_min);
        // The host's music stream tops out at 15, and the limit cases below depend on that.
        assertEquals(15, audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Code 44 raises 13 to 14 and shows action21's label with the new level. From 14 it
        // reaches 15 and shows the max toast in place of the level, and at 15 it stays put.
        assertVolumeStep(13, 44, app.getString(R.string.action21) + " : 14", 14);
        assertVolumeStep(14, 44, max, 15);
        assertVolumeStep(15, 44, max, 15);
        // Even the plain code shows the limit toast with action toasts off.
        assertVolumeStep(14, 21, max, 15);
        // Code 28 at 15 keeps the volume at the maximum and shows the max toast.
        assertVolumeStep(15, 28, max, 15);
        // Code 45 lowers 2 to 1 with action22's label. Code 22 from 1 shows the min toast, and the
        // to of -1 skips its volume check. Code 29 at 0 stays at 0.
        assertVolumeStep(2, 45, app.getString(R.string.action22) + " : 1", 1);
        assertVolumeStep(1, 22, min, -1);
        assertVolumeStep(0, 29, min, 0);
    }

    @Test
    public void afterTheHomeKeyLaunchesShowTheCountdownInsteadOfTheirToast() {
        installApp("com.other.app");
        start("actionToast", true, "Bottom Single Tap", 14, "Bottom Single Tap PackageName", "com.other.app");
        String pre = app.getString(R.string.action15_delay_pre), post = app.getString(R.string.action15_delay_post);
        // Recents is not the home key, so launch code 14 still shows its own action14 toast.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        // idle(0) lets the broadcast reach the service's receiver before the tap.
        idle(0);
        tap(GestureService.bottomView);
        assertEquals(app.getString(R.string.action14), ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(0);
        tap(GestureService.bottomView);
        // Right after the home key, the launch shows the countdown at 5 in a long toast. 3000 ms
        // later it reads 2 in a short toast.
        assertEquals(pre + 5 + post, ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        idle(3000);
        tap(GestureService.bottomView);
        assertEquals(pre + 2 + post, ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // With under 2 s left neither the countdown nor the action toast shows, but the app opens.
        idle(2000);
        int shown = ShadowToast.shownToastCount();
        tap(GestureService.bottomView);
        assertEquals(shown, ShadowToast.shownToastCount());
        // At 6600 ms past the home key the countdown is over, and the action14 toast is back.
        idle(1600);
        tap(GestureService.bottomView);
        assertEquals(app.getString(R.string.action14), ShadowToast.getTextOfLatestToast());
        // All five taps started an activity, with or without the countdown. The loop drains the
        // started-activity queue to count them.
        int launches = 0;
        while (shadowOf(app).getNextStartedActivity() != null) launches++;
        assertEquals(5, launches);
    }

    private List<Integer> performed() {
        // The global actions the shadow accessibility service has recorded, in order, over the
        // whole test.
        return shadowOf(acc.get()).getGlobalActionsPerformed();
    }

    /**
     * Both events carry the same clock time, so the move is judged on distance alone and no hold
     * threshold is reached.
     */
    private void swipe(View view, float[] move) {
        touch(view, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, MotionEvent.ACTION_UP, move[0], move[1]);
    }

    private void assertVolumeStep(int from, int action, String toast, int to) {
        // Sets the starting level and clears the toast log so the text read comes from this tap.
        // It then runs the code and checks the toast and, when to is not negative, the new level.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, from, 0);
        ShadowToast.reset();
        tap(action);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        if (to >= 0) assertEquals(to, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
