/*
 * Provides the shared base for the app's settings screens. It holds the "setting"
 * SharedPreferences and its editor, checks the overlay permission, and builds three kinds of
 * AlertDialog on the static appContext. Subclasses supply the permission dialog, the permission
 * request and the UI refresh. They must call initPrefs and set appContext before any dialog is
 * used, because the choice dialog writes through prefsEditor and every builder takes appContext.
 */
package com.app.skillist.gesturebar.activity;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;

public abstract class SettingsBaseActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance. It starts null, and all three dialog builders use
     * it as their context, so it must hold a live activity context when they run.
     */
    public static Context appContext = null;

    /*****************************************
     * Local Value
     ****************************************/

    String lastKey;
    boolean permissionDialogShowing = false;

    /*****************************************
     * Function Setting
     ****************************************/

    abstract void showPermissionDialog(int action);
    abstract void requestPermission(int action);

    abstract void refreshUi();

    /**
     * OK only dismisses the dialog. Any exception while building or showing it is printed and
     * nothing more, so a failure leaves no dialog and reports nothing to the caller.
     */
    void showChoiceDialog(int titleId, int msgId, final int modeId) {
        try {
            new android.support.v7.app.AlertDialog.Builder(appContext)
                    .setTitle(titleId)
                    .setMessage(msgId)
                    .setPositiveButton(R.string.ok, null)
                    .setNegativeButton(modeId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // modeId is both the negative button's label and the switch. Only
                            // these two string ids trigger work; any other id just dismisses the
                            // dialog.
                            if (modeId == R.string.gesture_bar_gesture_recognition_top_priority) // Change Gesture Recognition
                            {
                                // commit writes synchronously. This needs initPrefs to have run
                                // first, and it executes inside onClick, outside the builder's try
                                // block.
                                prefsEditor.putBoolean("touchPriorityMode2", true).commit();
                                showMessageDialog(R.string.gesture_bar_gesture_recognition_top_priority, R.string.gesture_bar_gesture_recognition_top_priority_message);
                            } else if (modeId == R.string.device_administrator) // Remove device admin and uninstall
                            {
                                try {

                                    // Android refuses to uninstall a package that is still an
                                    // active device administrator, so the admin is removed before
                                    // the uninstall screen is started.
                                    DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
                                    devicePolicyManager.removeActiveAdmin(new ComponentName(appContext, ForceLockReceiver.class));

                                    Uri packageUri = Uri.parse("package:com.app.skillist.gesturebar");
                                    Intent uninstallIntent =
                                            new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
                                    startActivity(uninstallIntent);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failure in either the admin removal or the uninstall
                                    // launch lands here and is shown as a long toast.
                                    Toast.makeText(appContext, getResources().getString(R.string.delete_administrator_fail), Toast.LENGTH_LONG).show();
                                }
                            }

                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showMessageDialog(int titleId, int msgId) {
        try {
            new android.support.v7.app.AlertDialog.Builder(appContext)
                    .setTitle(titleId)
                    .setMessage(msgId)
                    .setPositiveButton(R.string.ok, null)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showViewDialog(int titleId, int layoutId) {
        try {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is inflated with no parent, so layout params on its root element are not
            // applied; the dialog hosts the view instead.
            View view = inflater.inflate(layoutId, null);

            new android.support.v7.app.AlertDialog.Builder(appContext)
                    .setView(view)
                    .setTitle(titleId)
                    .setPositiveButton(R.string.ok, null)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*****************************************
     * Function
     ****************************************/

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    void initPrefs() {
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // One editor is created here and reused for every later write made through prefsEditor.
        prefsEditor = prefs.edit();
    }


    boolean isOverlayAllowed() {
        boolean overlayAllowed = true;
        // Before Android 6.0, overlay permission is granted at install and canDrawOverlays does
        // not exist, so the result is true. From 6.0 on, the result follows the user's setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
            overlayAllowed = false;
        }
        return overlayAllowed;
    }

    /*****************************************
     * Android life cycle
     ****************************************/

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
