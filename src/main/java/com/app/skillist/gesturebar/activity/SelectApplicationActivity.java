/*
 * Lets the user pick one launchable app for a numbered slot and saves it to the "setting"
 * preferences. onStart reads the slot key and side from the launch extras and opens the picker
 * once. onActivityResult later uses those two fields to name the keys and to choose the service to
 * restart. If the extras were missing, both fields stay null and the keys begin with "null".
 */
package com.app.skillist.gesturebar.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.skillist.gesturebar.etc.EventLogger;
import com.app.skillist.gesturebar.service.EdgeScreenLeftService;
import com.app.skillist.gesturebar.service.EdgeScreenRightService;

import org.apache.commons.lang3.StringUtils;

/**
 * Opens the system app chooser once, stores the chosen activity's label, package and class under
 * the slot given in the extras, then restarts an edge-screen service.
 */
public class SelectApplicationActivity extends AppCompatActivity {
    /**
     * Matched in onActivityResult. A result with any other code falls through the switch, so
     * finish is not called and the activity stays open.
     */
    public final int REQUEST_PICK_APPLICATION = 2016;
    /**
     * onStart runs again when the chooser returns. Without this flag the chooser would open a
     * second time.
     */
    boolean pickPending = true;

    /**
     * Recreated on every onStart. onActivityResult commits through this editor, so it relies on
     * onStart having run first.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Set from the extras on the first onStart only. Either one is null when the extras lack its
     * key.
     */
    String slotKey, where;

    String logTag = "SelectApplicationActivity";

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        switch (reqCode) {
            case REQUEST_PICK_APPLICATION:
                // On cancel nothing is stored and the screen just closes below.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // The chooser returns the picked launcher activity as the component.
                        PackageManager pm = getPackageManager();
                        // A component the package manager cannot find throws
                        // NameNotFoundException. The catch below swallows it, so nothing is stored
                        // and the activity still finishes.
                        ActivityInfo info = pm.getActivityInfo(data.getComponent(), 0);
                        String name = info.loadLabel(pm).toString();
                        EventLogger.logEvent(logTag, name + " " + info.packageName + " " + info.name);

                        // Keys take the form slotKey plus a suffix, e.g. "appImages3 Name".
                        // EdgeScreenService reads these three when it binds the app slots.
                        prefsEditor.putString(slotKey + " Name", name);
                        prefsEditor.putString(slotKey + " PackageName", info.packageName);
                        prefsEditor.putString(slotKey + " ActivityName", info.name);
                        // commit writes synchronously, so all three values are stored before the
                        // service is started.
                        prefsEditor.commit();

                        // If this check on where fails, the right-edge service is started.
                        if (StringUtils.equals(where, "left"))
                            startService(new Intent(getApplicationContext(), EdgeScreenLeftService.class));

                        else
                            startService(new Intent(getApplicationContext(), EdgeScreenRightService.class));
                    } catch (Exception e) {
                        // Any failure above skips the service restart, but finish still runs.
                        e.printStackTrace();
                    }
                }

                // The activity closes on every result for this request code, OK or not.
                finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        if (pickPending) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
               slotKey = bundle.getString("applicationNum");
               where = bundle.getString("where");
            } else
               EventLogger.logEvent(logTag, "null");
            pickPending = false;
            // Only MAIN/LAUNCHER activities are offered, so every pick can be launched later.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // ACTION_PICK_ACTIVITY lists the activities matching EXTRA_INTENT and returns the
            // chosen one as the result intent's component.
            Intent pickIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
            pickIntent.putExtra(Intent.EXTRA_INTENT, intent);
            startActivityForResult(pickIntent, REQUEST_PICK_APPLICATION);
        }
    }
}
