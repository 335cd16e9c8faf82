/*
 * A single test that drives the start-up path and prints what results instead of asserting. It
 * launches the package's launch-intent activity and dumps its visible view tree. It then binds the
 * accessibility service and drains the application's started-service queue, creating and starting
 * each service in turn. After the main looper advances one second, it prints every window added
 * through the WindowManager with its type, gravity, position and size.
 */
package com.app.skillist.gesturebar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in its host, as a device would (README: mvn -q test -Dtest=StartApp): opens the
 * manifest's launcher activity, grants the overlay permission, starts the accessibility service
 * as the system does when the user turns it on, starts what it asks to start, and prints the main
 * screen and the overlay windows. Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(true);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        System.out.println("== Main screen (" + launcher.getComponent().getShortClassName() + ")");
        print(main.getWindow().getDecorView(), "");

        // Created and bound as the system would after the user enables it. Services it starts are
        // queued for the loop below.
        ServiceController<GestureAccessibilityService> accessibility =
                Robolectric.buildService(GestureAccessibilityService.class).create().bind();
        Intent started;
        // The loop ends only when the queue is empty, so a service started by another started
        // service is also run. Each one gets flags 0 and startId 1.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(Class.forName(started.getComponent().getClassName())
                    .asSubclass(android.app.Service.class), started).create().startCommand(0, 1);
            System.out.println("== Started " + started.getComponent().getShortClassName());
        }
        // The services add some windows from delayed posts: let the device's clock run a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        System.out.println("== Overlay windows");
        for (View view : ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews()) {
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) view.getLayoutParams();
            System.out.println(view.getClass().getSimpleName() + " type=" + p.type + " gravity=" + p.gravity
                    + " x=" + p.x + " y=" + p.y + " width=" + p.width + " height=" + p.height);
        }
        // Destroyed at the end so its teardown runs inside the test.
        accessibility.destroy();
    }

    /**
     * Prints the view tree depth first and skips any view that is not VISIBLE, along with its
     * subtree. Compound buttons print as [on] or [off] with their id name, non-empty text views
     * print their text, and seek bars print as <progress/max> with their id name.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Only ids whose top byte is the app's 0x7f package are given a name; every other id
        // prints as null.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : null;
        if (view instanceof CompoundButton) {
            System.out.println(indent + "[" + (((CompoundButton) view).isChecked() ? "on" : "off") + "] " + id);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof SeekBar) {
            System.out.println(indent + "<" + ((SeekBar) view).getProgress() + "/" + ((SeekBar) view).getMax() + "> " + id);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are indented one more step only under a view whose id starts with
                // linear_, so each settings row's contents appear nested under that row.
                print(((ViewGroup) view).getChildAt(i), id != null && id.startsWith("linear_") ? indent + "  " : indent);
            }
        }
    }
}
