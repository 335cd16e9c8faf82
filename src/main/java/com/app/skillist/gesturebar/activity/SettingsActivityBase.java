/*
 * Reads stored preferences into the shared widgets of the gesture bar settings screens and runs
 * the dialogs that assign an action to a gesture row. Each picker maps a list position to a fixed
 * action id, writes the list text into the row and hands the id to applySetting. Some choices
 * first check device support or a permission, and fall back to warnImpossible or to
 * showPermissionDialog, whose OK button leads to requestPermission. Picking an app or a shortcut
 * starts another activity, so the target row is held in fields until onActivityResult finishes the
 * choice. initLabels must run before any code that indexes labels.
 */
package com.app.skillist.gesturebar.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.ActionNames;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import java.util.Locale;

/**
 * Abstract base for the settings screens. It sets up the shared seek bars, switches and color
 * panels, and it runs the action pickers. An action is an int id saved in prefs, and that same id
 * indexes labels. Subclasses decide how a chosen id is stored, through applySetting, and how a
 * changed value reaches the running service, through updateService.
 */
public abstract class SettingsActivityBase extends SettingsBaseActivity implements
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * Labels beside the seek bars. setupCornerSizeSeekBar also assigns xLevel, pointing it at the
     * corner size label instead of the X label.
     */
    TextView xLevel, yLevel, widthLevel, heightLevel, borderSizeLevel;
    /**
     * Values read from prefs during setup. setupCornerSizeSeekBar writes the corner size into
     * positionX, so on a screen that sets up both bars, whichever setup runs later decides what
     * positionX holds.
     */
    int heightValue, positionX, positionY, widthValue, borderSize;
    /**
     * Each switch starts in the state read from prefs. Its clicks, and the clicks on its row, go
     * to this activity's onClick.
     */
    Switch serviceSwitch, keyboardSwitch, roundCornerSwitch;
    /**
     * colorValue and borderColor are color ints shown in the two panels. settingIndex holds the
     * gesture index of a pending app or shortcut pick, until onActivityResult uses it.
     */
    int colorValue, borderColor, settingIndex;
    ColorPanelView oldColorPanel, borderColorPanel;
    /**
     * settingKey is the pref key of the pending pick. labels is filled by initLabels and indexed
     * by action id, so labels[15] is the name that prefixes shortcut rows.
     */
    String settingKey, labels[];
    /**
     * The row that receives the picked app or shortcut name. It is assigned only in cases 3 and 4
     * of showActionPicker, just before the external chooser starts.
     */
    TextView pickTarget;
    /**
     * Set by initLabels from the default locale. Every ActionNames call here passes it, so the
     * picker lists and labels share one language.
     */
    boolean useKorean;

    /**
     * The three request codes tell the branches of onActivityResult apart. requestShortcutResult
     * covers the second step, where the intent returned by the shortcut creator is started again.
     */
    int requestPickActivity = 1, requestCreateShortcut = 3, requestShortcutResult = 4;

    /**
     * actionId is the chosen action id, and it also indexes labels. gestureIndex is passed through
     * unchanged from the picker call.
     */
    abstract void applySetting(TextView view, String key, int actionId, int gestureIndex);

    abstract void updateService(int updateType);

    /**
     * index is an action id and selects both the dialog text and what OK opens. For example, 47
     * shows the control center text, and OK then opens the write-settings screen for this package.
     * The check runs only on API 23 and up; on older versions the method does nothing.
     */
    void ensureWriteSettings(final int index) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getApplicationContext())) {
                showPermissionDialog(index);
            }
        }
    }

    /**
     * The stored boolean decides the initial state, and isEnabled is used only when the key is
     * absent. The back image, the switch and the whole row share one click listener, so a tap
     * anywhere on the row reaches onClick.
     */
    void setupServiceSwitch(final String key, final boolean isEnabled) {
        findViewById(R.id.imageview_back).setOnClickListener(this);

        final boolean initialEnabled = prefs.getBoolean(key, isEnabled);

        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setChecked(initialEnabled);
        serviceSwitch.setOnClickListener(this);

        findViewById(R.id.linear_service).setOnClickListener(this);
    }

    void setupKeyboardSwitch(final String key, final boolean isEnabled) {
        final boolean initialEnabled = prefs.getBoolean(key, isEnabled);

        keyboardSwitch = (Switch) findViewById(R.id.switch_keyboard);
        keyboardSwitch.setChecked(initialEnabled);
        keyboardSwitch.setOnClickListener(this);

        findViewById(R.id.linear_keyboard).setOnClickListener(this);
        // Returning true consumes the long press, so a long press shows the explanation without
        // also toggling the switch.
        findViewById(R.id.linear_keyboard).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageDialog(R.string.hide_on_keyboard, R.string.keyboard_hide_on);
                return true;
            }
        });
    }

    /**
     * action is an action id and indexes labels. After the toast the top-level picker reopens, so
     * the user can choose a different action for the same row.
     */
    void warnImpossible(final String key, final TextView view, final int index, final int action) {
        // For example, choosing position 8 of showBarPicker below API 21 passes id 35, so the
        // toast shows labels[35] followed by the action_impossible text. The reopened picker is
        // the top-level category list, not the sub-list the choice came from. An exception while
        // reopening is only printed.
        Toast.makeText(appContext, labels[action] + " "
                + getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
        try {
            showActionPicker(key, view, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored value and bar position are the same number, range 0 to 100. The padding is in pixels
     * on each side.
     */
    void setupHeightSeekBar(final String key, final int defaultValue) {
        heightValue = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_bar_height);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(100);
        seek.setProgress(heightValue);
        seek.setOnSeekBarChangeListener(this);

        heightLevel = (TextView) findViewById(R.id.textview_height_level);
        heightLevel.setText(String.valueOf(heightValue));
    }

    void setupWidthSeekBar(final String key, final int defaultValue) {
        widthValue = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_bar_width);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(100);
        // For these two keys the bar position equals the stored width. For any other key the bar
        // sits one below it: a stored 30 shows progress 29 while the label reads 30.
        if ("bottomWidth".equals(key) || "brightnessWidth".equals(key)) {
            seek.setProgress(widthValue);
        } else {
            seek.setProgress(widthValue - 1);
        }
        seek.setOnSeekBarChangeListener(this);

        widthLevel = (TextView) findViewById(R.id.textview_width_level);
        widthLevel.setText(String.valueOf(widthValue));
    }

    void setupXSeekBar(final String key, final int defaultValue) {
        positionX = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_bar_x);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(100);
        seek.setProgress(positionX);
        seek.setOnSeekBarChangeListener(this);

        xLevel = (TextView) findViewById(R.id.textview_x_level);
        // For these two keys the label is centred on the middle of the bar: a stored 70 reads 20,
        // a stored 50 reads 0, and 0 reads -50. Other keys show the raw value.
        if ("bottomPositionX".equals(key) || "brightnessPositionX".equals(key)) {
            xLevel.setText(String.valueOf(positionX - 50));
        } else {
            xLevel.setText(String.valueOf(positionX));
        }
    }

    void setupYSeekBar(final String key, final int defaultValue) {
        positionY = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_bar_y);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(100);
        seek.setProgress(positionY);
        seek.setOnSeekBarChangeListener(this);

        yLevel = (TextView) findViewById(R.id.textview_y_level);
        // The offset is the reverse of the X bar: these two keys show the raw value, while other
        // keys are shifted by 50, so a stored 30 reads -20.
        if ("bottomPositionY".equals(key) || "brightnessPositionY".equals(key)) {
            yLevel.setText(String.valueOf(positionY));
        } else {
            yLevel.setText(String.valueOf(positionY - 50));
        }
    }

    /**
     * Range 0 to 130. The value goes into positionX and the label into xLevel, the same fields the
     * X bar uses.
     */
    void setupCornerSizeSeekBar(final String key, final int defaultValue) {
        positionX = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_corner_size);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(130);
        seek.setProgress(positionX);
        seek.setOnSeekBarChangeListener(this);

        xLevel = (TextView) findViewById(R.id.textview_corner_size_level);
        xLevel.setText(String.valueOf(positionX));
    }

    /**
     * Range 0 to 20, and the label shows the raw value.
     */
    void setupBorderSizeSeekBar(final String key, final int defaultValue) {
        borderSize = prefs.getInt(key, defaultValue);

        SeekBar seek = (SeekBar) findViewById(R.id.seekbar_border_size);
        seek.setPadding(25, 0, 25, 0);
        seek.setMax(20);
        seek.setProgress(borderSize);
        seek.setOnSeekBarChangeListener(this);

        borderSizeLevel = (TextView) findViewById(R.id.textview_border_size_level);
        borderSizeLevel.setText(String.valueOf(borderSize));
    }

    void setupRoundCornerSwitch(final String key, final boolean isEnabled) {
        final boolean initialEnabled = prefs.getBoolean(key, isEnabled);

        // The border row is hidden only when round corners are already on at setup. Nothing here
        // shows it again when the switch changes later.
        if (initialEnabled) findViewById(R.id.linear_border).setVisibility(View.GONE);

        roundCornerSwitch = (Switch) findViewById(R.id.switch_round_corner);
        roundCornerSwitch.setChecked(initialEnabled);
        roundCornerSwitch.setOnClickListener(this);

        findViewById(R.id.linear_round_corner).setOnClickListener(this);
        findViewById(R.id.linear_round_corner).setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showViewDialog(R.string.round_corner, R.layout.dialog_faq_corner_round);
                        return true;
                    }
                });
    }

    /**
     * The panel shows the stored color. Clicks on the panel and on its row both go to onClick.
     */
    void setupColorPanel(final String key, final int defaultValue) {
        colorValue = prefs.getInt(key, defaultValue);

        oldColorPanel = (ColorPanelView) findViewById(R.id.cpv_color_panel_old);
        oldColorPanel.setColor(colorValue);
        oldColorPanel.setOnClickListener(this);
        findViewById(R.id.linear_color).setOnClickListener(this);
        findViewById(R.id.linear_color).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showViewDialog(R.string.color, R.layout.dialog_info_color);
                return true;
            }
        });
    }

    /**
     * Same pattern as setupColorPanel, with the border color and its own panel. A long press shows
     * the same color info layout.
     */
    void setupBorderColorPanel(final String key, final int defaultValue) {
        borderColor = prefs.getInt(key, defaultValue);

        borderColorPanel = (ColorPanelView) findViewById(R.id.panel_border_color);
        borderColorPanel.setColor(borderColor);
        borderColorPanel.setOnClickListener(this);
        findViewById(R.id.linear_border_color).setOnClickListener(this);
        findViewById(R.id.linear_border_color).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showViewDialog(R.string.color, R.layout.dialog_info_color);
                return true;
            }
        });
    }

    /**
     * delayMs is the delay in milliseconds. The dialog cannot be cancelled, so the delayed dismiss
     * is the only way it closes.
     */
    void showLoadingDialog(final int delayMs) {
        // Called right after startActivityForResult in cases 3 and 4 of showActionPicker, so the
        // dialog covers the time until the chooser appears. It closes after the delay whatever the
        // chooser returns.
        final ProgressDialog dialog = new ProgressDialog(appContext);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();

        // new Handler() binds to the looper of the calling thread, the UI thread here. The
        // isShowing check skips the dismiss when the dialog is already gone, for example after the
        // activity closes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }, delayMs);
    }

    /**
     * The callers run this inside their own catch blocks, so a failure while showing the toast is
     * printed here and does not escape.
     */
    void showErrorToast() {
        try {
            Toast.makeText(appContext, getResources().getString(R.string.error_toast),
                    Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Top-level category list, titled with the key and with no item preselected. Positions 0, 8
     * and 11 save an id directly (0, 24 and 47). Positions 3 and 4 start an external chooser. The
     * others open a sub-list that repeats the same row, key and index arguments.
     */
    void showActionPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getCategoryNames(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The list closes before the choice is handled, so a sub-picker or
                            // chooser opened below replaces it rather than stacking on it.
                            dialog.dismiss();
                            switch (which) {
                                case 0:
                                    view.setText(names[which]);
                                    applySetting(view, key, 0, index);
                                    break;
                                case 1:
                                    showNormalActionPicker(key, view, index);
                                    break;
                                case 2:
                                    showSystemTogglePicker(key, view, index);
                                    break;
                                case 3:
                                    // The result arrives later in onActivityResult, after this
                                    // dialog and its captured arguments are gone, so the row, key
                                    // and index are kept in fields.
                                    pickTarget = view;
                                    settingKey = key;
                                    settingIndex = index;

                                    // ACTION_PICK_ACTIVITY with an EXTRA_INTENT of MAIN plus
                                    // LAUNCHER lists the launchable activities. The chosen one
                                    // comes back as the component of the result intent.
                                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                    Intent i = new Intent(Intent.ACTION_PICK_ACTIVITY);
                                    i.putExtra(Intent.EXTRA_INTENT, intent);
                                    i.putExtra(Intent.EXTRA_TITLE, names[which]);

                                    startActivityForResult(i, requestPickActivity);
                                    // Closes by itself after 4000 ms.
                                    showLoadingDialog(4000);
                                    break;
                                case 4:
                                    pickTarget = view;
                                    settingKey = key;
                                    settingIndex = index;

                                    // Here the chooser lists activities that answer
                                    // ACTION_CREATE_SHORTCUT. The chosen creator is launched from
                                    // onActivityResult under requestShortcutResult.
                                    Intent shortcutIntent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                                    shortcutIntent.putExtra(Intent.EXTRA_INTENT,
                                            new Intent(Intent.ACTION_CREATE_SHORTCUT));
                                    shortcutIntent.putExtra(Intent.EXTRA_TITLE, names[which]);

                                    startActivityForResult(shortcutIntent, requestCreateShortcut);
                                    // Closes by itself after 2000 ms.
                                    showLoadingDialog(2000);
                                    break;
                                case 5:
                                    showBarPicker(key, view, index);
                                    break;
                                case 6:
                                    showVolumePicker(key, view, index);
                                    break;
                                case 7:
                                    showMediaPicker(key, view, index);
                                    break;
                                // Saves id 24 straight from the category list.
                                case 8:
                                    view.setText(names[which]);
                                    applySetting(view, key, 24, index);
                                    break;
                                case 9:
                                    showSearchPicker(key, view, index);
                                    break;
                                case 10:
                                    showEdgeScreenPicker(key, view, index);
                                    break;
                                // Saves id 47, then checks write-settings access. If that is
                                // missing, the dialog shows the control center text.
                                case 11:
                                    view.setText(names[which]);
                                    applySetting(view, key, 47, index);
                                    ensureWriteSettings(47);
                                    break;
                            }
                        }
                    }).show();
        } catch (Exception e) {
            // Failure to build the list, for example from the names array, is printed and reported
            // with the generic error toast.
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Returns the row text for the action stored under key, defaulting to defaultAction. The stored
     * id must be a valid index into labels, so initLabels must have run already.
     */
    String labelFor(final String key, final int defaultAction) {
        // The stored id is used as an array index, so it must lie within labels; an id past the
        // end throws.
        final int action = prefs.getInt(key, defaultAction);

        String label = labels[action];
        // Picked apps (14) and shortcuts (15) keep their own stored label
        if (action == 14 || action == 15) {
            // For example, if 14 is stored and "Mail" was saved under key + " Name", the result is
            // "Mail". If no such string exists, the label falls back to labels[14].
            label = prefs.getString(key + " Name", label);
        }
        return label;
    }

    /**
     * Toggle list. Most adjacent position pairs map to two ids: 0/1 to 16/38, 2/3 to 17/39, 4/5 to
     * 18/40, 6/7 to 9/43, 8/9 to 23/42, 10/11 to 19/41 and 12/13 to 48/49. Position 14 maps to 58.
     */
    void showSystemTogglePicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getToggleActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                case 1: {
                                    int action = 16;
                                    if (which == 1) action = 38;

                                    boolean isSupported = true;

                                    try {
                                        // A null WiFi service, or any exception while asking for
                                        // it, counts as unsupported. In that case nothing is saved
                                        // and warnImpossible reopens the category list.
                                        Object wifiSystemService = appContext.getSystemService(Context.WIFI_SERVICE);
                                        if (wifiSystemService == null)
                                            isSupported = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        isSupported = false;
                                    }

                                    if (isSupported) {
                                        view.setText(names[which]);
                                        applySetting(view, key, action, index);
                                    } else {
                                        warnImpossible(key, view, index, action);
                                    }
                                    break;
                                }
                                case 2:
                                case 3: {
                                    int action = 17;
                                    if (which == 3) action = 39;

                                    boolean isSupported = true;

                                    try {
                                        // getDefaultAdapter returns null on a device without
                                        // Bluetooth, which takes the warnImpossible path instead
                                        // of saving.
                                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                        if (bluetoothAdapter == null)
                                            isSupported = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        isSupported = false;
                                    }

                                    if (isSupported) {
                                        view.setText(names[which]);
                                        applySetting(view, key, action, index);
                                    } else {
                                        warnImpossible(key, view, index, action);
                                    }
                                    break;
                                }
                                case 4:
                                case 5: {
                                    // These two ids need no support or permission check.
                                    int action = 18;
                                    if (which == 5) action = 40;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    break;
                                }
                                case 6:
                                case 7: {
                                    // The choice is saved before the camera check, so it stays
                                    // saved even when the user cancels the permission dialog.
                                    int action = which == 7 ? 43 : 9;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);

                                    if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.CAMERA)
                                            == PackageManager.PERMISSION_DENIED) {
                                        showPermissionDialog(action);
                                    }
                                    break;
                                }
                                case 8:
                                case 9: {
                                    // Saved first. If write-settings access is missing on API 23
                                    // and up, the dialog shows the rotate text for id 23 or 42.
                                    int action = which == 9 ? 42 : 23;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    ensureWriteSettings(action);
                                    break;
                                }
                                case 10:
                                case 11: {
                                    // Do-not-disturb ids. On API 23 and up, a missing notification
                                    // policy access opens the permission dialog. The choice is
                                    // saved either way, and an exception from the check is only
                                    // printed.
                                    final int action = which == 11 ? 41 : 19;

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        final NotificationManager notManager =
                                                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                        try {
                                            if (!notManager.isNotificationPolicyAccessGranted()) {
                                                showPermissionDialog(action);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    break;
                                }
                                case 12:
                                case 13: {
                                    // Brightness ids 48 and 49. Both get the brightness text if
                                    // write-settings access is missing.
                                    final int action = which == 13 ? 49 : 48;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    ensureWriteSettings(action);
                                    break;
                                }
                                case 14: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 58, index);
                                    break;
                                }
                            }
                            // Runs after every case. When warnImpossible has already opened a new
                            // category list, only the clicked toggle list is closed.
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Position pairs map to two ids each: 0/1 to 27/62, 2/3 to 12/63, 4/5 to 46/64, 6/7 to 13/65,
     * 8/9 to 35/66 and 10/11 to 11/67. The last two pairs need API 21.
     */
    void showBarPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getPauseActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                case 1: {
                                    int action = 27;
                                    if (which == 1) action = 62;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);

                                    try {
                                        // After 27 or 62 is saved, a long toast shows the
                                        // action_gesture_bar_exit text. A failure to show it is
                                        // only printed.
                                        Toast.makeText(appContext, R.string.action_gesture_bar_exit,
                                                Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                }
                                case 2:
                                case 3: {
                                    int action = 12;
                                    if (which == 3) action = 63;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    break;
                                }
                                case 4:
                                case 5: {
                                    int action = 46;
                                    if (which == 5) action = 64;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    break;
                                }
                                case 6:
                                case 7: {
                                    final int action = which == 7 ? 65 : 13;

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    break;
                                }
                                case 8:
                                case 9: {
                                    int action = 35;
                                    if (which == 9) action = 66;

                                    // Below API 21 the choice is not saved, and warnImpossible
                                    // names the action and reopens the category list.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        warnImpossible(key, view, index, action);
                                    } else {
                                        view.setText(names[which]);
                                        applySetting(view, key, action, index);
                                    }
                                    break;
                                }
                                case 10:
                                case 11: {
                                    int action = 11;
                                    if (which == 11) action = 67;

                                    // Same API 21 gate as the previous pair.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        warnImpossible(key, view, index, action);
                                    } else {
                                        view.setText(names[which]);
                                        applySetting(view, key, action, index);
                                    }
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Positions 0 to 8 map in order to ids 20, 21, 44, 22, 45, 28, 50, 29 and 51. None is checked
     * before saving.
     */
    void showVolumePicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getVolumeActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 20, index);
                                    break;
                                }
                                case 1: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 21, index);
                                    break;
                                }
                                case 2: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 44, index);
                                    break;
                                }
                                case 3: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 22, index);
                                    break;
                                }
                                case 4: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 45, index);
                                    break;
                                }
                                case 5: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 28, index);
                                    break;
                                }
                                case 6: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 50, index);
                                    break;
                                }
                                case 7: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 29, index);
                                    break;
                                }
                                case 8: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 51, index);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Positions 0 to 13 map to ids 1 to 8, then 56, 10, 34, 37, 59 and 52. Ids 4 and 5 need API 24
     * and id 8 needs API 21. Ids 56 and 10 first ask for confirmation, and ids 37 and 56 then
     * check write-settings access.
     */
    void showNormalActionPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getSwipeActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 1, index);
                                    break;
                                }
                                case 1: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 2, index);
                                    break;
                                }
                                case 2: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 3, index);
                                    break;
                                }
                                case 3: {
                                    // Below API 24, id 4 is refused through warnImpossible and
                                    // nothing is saved. The next case does the same for id 5.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        warnImpossible(key, view, index, 4);
                                    } else {
                                        view.setText(names[which]);
                                        applySetting(view, key, 4, index);
                                    }
                                    break;
                                }
                                case 4: {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                        warnImpossible(key, view, index, 5);
                                    } else {
                                        view.setText(names[which]);
                                        applySetting(view, key, 5, index);
                                    }
                                    break;
                                }
                                case 5: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 6, index);
                                    break;
                                }
                                case 6: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 7, index);
                                    break;
                                }
                                case 7: {
                                    // Below API 21, id 8 is refused the same way.
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                        warnImpossible(key, view, index, 8);
                                    } else {
                                        view.setText(names[which]);
                                        applySetting(view, key, 8, index);
                                    }
                                    break;
                                }
                                case 8: {
                                    final String actionName = names[which];
                                    android.support.v7.app.AlertDialog.Builder builder =
                                            new android.support.v7.app.AlertDialog.Builder(appContext);
                                    // A confirmation dialog opens while the list is still
                                    // dismissing. Cancel leaves the row and the stored setting as
                                    // they were. OK saves 56 and then checks write-settings
                                    // access, which shows the screen-off text when missing.
                                    builder.setTitle(actionName)
                                            .setMessage(R.string.warning_screen_off)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        view.setText(actionName);
                                                        applySetting(view, key, 56, index);
                                                        ensureWriteSettings(56);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).setNegativeButton(R.string.cancel, null).show();
                                    break;
                                }
                                case 9: {
                                    final String actionName = names[which];
                                    android.support.v7.app.AlertDialog.Builder builder =
                                            new android.support.v7.app.AlertDialog.Builder(appContext);
                                    // On OK, id 10 is saved first, and only then is
                                    // ForceLockReceiver checked as an active device admin. If it
                                    // is not, the permission dialog for 10 offers the device admin
                                    // screen.
                                    builder.setTitle(actionName)
                                            .setMessage(R.string.warning_device)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    view.setText(actionName);
                                                    applySetting(view, key, 10, index);

                                                    DevicePolicyManager dpm =
                                                            (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

                                                    ComponentName compName =
                                                            new ComponentName(appContext, ForceLockReceiver.class);
                                                    boolean active = dpm.isAdminActive(compName);

                                                    if (!active) showPermissionDialog(10);
                                                }
                                            }).setNegativeButton(R.string.cancel, null).show();
                                    break;
                                }
                                case 10: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 34, index);
                                    break;
                                }
                                // Saves id 37. If write-settings access is missing and the user
                                // cancels the dialog, showPermissionDialog finishes the activity,
                                // because 37 is one of its two finishing ids.
                                case 11: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 37, index);
                                    ensureWriteSettings(37);
                                    break;
                                }
                                case 12: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 59, index);
                                    break;
                                }
                                case 13: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 52, index);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Positions 0 to 3 map to ids 30 to 33, and none is checked before saving.
     */
    void showMediaPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getMediaActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 30, index);
                                    break;
                                }
                                case 1: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 31, index);
                                    break;
                                }
                                case 2: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 32, index);
                                    break;
                                }
                                case 3: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 33, index);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Positions 0 and 1 map to ids 25 and 26.
     */
    void showSearchPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getSearchActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 25, index);
                                    break;
                                }
                                case 1: {
                                    view.setText(names[which]);
                                    applySetting(view, key, 26, index);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    /**
     * Positions 0 and 1 map to ids 60 and 61. Both runtime permissions must be granted; if either
     * is missing, the permission dialog opens first, but the id is saved and the write-settings
     * check still runs.
     */
    void showEdgeScreenPicker(final String key, final TextView view, final int index) {
        try {
            final String[] names = ActionNames.getScreenActions(useKorean);

            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(appContext);

            builder.setTitle(key).setSingleChoiceItems(names, -1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                case 1: {
                                    int action = 60;
                                    if (which == 1) action = 61;

                                    boolean allowed = false;
                                    if ((PackageManager.PERMISSION_GRANTED
                                            == ContextCompat.checkSelfPermission(appContext, Manifest.permission.CALL_PHONE))
                                            && (PackageManager.PERMISSION_GRANTED
                                            == ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_CONTACTS))) {
                                        allowed = true;
                                    }

                                    if (!allowed) showPermissionDialog(action);

                                    view.setText(names[which]);
                                    applySetting(view, key, action, index);
                                    ensureWriteSettings(action);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
            showErrorToast();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Launcher app chosen. data.getComponent names the activity, and its label becomes the
            // row text. If data is null, or the lookup fails, the exception is caught below before
            // anything is saved.
            if (requestCode == requestPickActivity) {
                if (resultCode == RESULT_OK) {
                    ActivityInfo info = getPackageManager().getActivityInfo(
                            data.getComponent(), 0);
                    String name = info.loadLabel(getPackageManager()).toString();

                    // applySetting runs before setText, so the row ends up showing the app label
                    // and not the text applySetting might set.
                    applySetting(pickTarget, settingKey, 14, settingIndex);
                    pickTarget.setText(name);
                    // The three strings sit under lastKey + settingKey with fixed suffixes.
                    // commit() writes them synchronously before the method returns.
                    prefsEditor.putString(lastKey + settingKey + " Name", name);
                    prefsEditor.putString(lastKey + settingKey + " PackageName", info.packageName);
                    prefsEditor.putString(lastKey + settingKey + " ActivityName", info.name);
                    prefsEditor.commit();
                }
            } else if (requestCode == requestCreateShortcut) {
                if (resultCode == RESULT_OK) {
                    // The creator's result intent is started again as a second step. Its answer
                    // returns under requestShortcutResult.
                    startActivityForResult(data, requestShortcutResult);
                }
            } else if (requestCode == requestShortcutResult) {
                if (resultCode == RESULT_OK && data != null) {
                    // With a shortcut named "Inbox", the row reads "(" + labels[15] + ") Inbox".
                    String name = "(" + labels[15] + ") " +
                            data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
                    Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

                    applySetting(pickTarget, settingKey, 15, settingIndex);
                    pickTarget.setText(name);
                    prefsEditor.putString(lastKey + settingKey + " Name", name);
                    // toUri(0) turns the shortcut intent into a string, so it can be kept in prefs
                    // beside the name.
                    prefsEditor.putString(lastKey + settingKey + " URI", intent.toUri(0));
                    prefsEditor.commit();

                    String action = intent.getAction().toString();
                    // A shortcut that places a call also triggers a CALL_PHONE runtime request
                    // under code 0, after the shortcut is already saved.
                    if (Intent.ACTION_CALL.equals(action)) {
                        ActivityCompat.requestPermissions(this, new String[]
                                {Manifest.permission.CALL_PHONE}, 0);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is printed. Steps that already ran, such as applySetting or setText,
            // are not undone.
            e.printStackTrace();
        }
    }

    // Explains which permission the given action needs before asking for it
    @Override
    void showPermissionDialog(final int action) {
        // permissionDialogShowing stays true while this dialog is open, and onResume skips its
        // overlay prompt in that state. Both buttons reset it, and since the dialog cannot be
        // cancelled, one of the buttons is the only way out.
        permissionDialogShowing = true;
        // Built on appContext with the shared popup layout. Its title and message come from string
        // resources picked by the action id.
        final Dialog dialog = new Dialog(appContext);
        dialog.setContentView(R.layout.dialog_popup);
        dialog.setCancelable(false);

        TextView textView = (TextView) dialog.findViewById(R.id.textview_dialog);
        Button cancel = (Button) dialog.findViewById(R.id.button_negative);
        Button ok = (Button) dialog.findViewById(R.id.button_positive);

        ((TextView) dialog.findViewById(R.id.textview_dialog_title))
                .setText(R.string.permission_title);
        // The overlay text is the default. It applies to id 1 and to any id not matched below,
        // such as 16.
        textView.setText(R.string.permission_overlay);

        if (action == 9 || action == 43) {
            textView.setText(R.string.permission_camera);
        } else if (action == 10) {
            textView.setText(R.string.permission_device);
        } else if (action == 19 || action == 41) {
            textView.setText(R.string.permission_disturb);
        } else if (action == 23 || action == 42) {
            textView.setText(R.string.permission_rotate);
        } else if (action == 36) {
            textView.setText(R.string.permission_screenshot);
        } else if (action == 37 || action == 48 || action == 49) {
            textView.setText(R.string.permission_brightness);
        } else if (action == 47) {
            textView.setText(R.string.permission_control_center);
        } else if (action == 56) {
            textView.setText(R.string.permission_screen_off);
        } else if (action == 60 || action == 61) {
            textView.setText(R.string.permission_edge_screen);
        }

        cancel.setText(R.string.cancel);
        ok.setText(R.string.ok);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialogShowing = false;
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only ids 1 (overlay) and 37 close the activity on cancel. Every other id just
                // closes the dialog.
                if (action == 1 || action == 37) finish();
            }
        });
        // The dialog is closed before requestPermission runs, so the settings screen or permission
        // prompt opens on its own.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialogShowing = false;
                try {
                    if (dialog != null && dialog.isShowing()) dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestPermission(action);
            }
        });

        dialog.show();
    }

    @Override
    void requestPermission(final int action) {
        // Maps the id to a request. Ids 1, 10, 19/41, 23/42 and 37/47/48/49/56 open a system
        // screen. Ids 9/43, 36 and 60/61 ask for runtime permissions under codes 0, 36 and 1. Any
        // other id does nothing.
        Intent intent;
        if (action == 1) {
            // The package: data URI opens the overlay permission page for this app. The new-task
            // flag is added to the system settings intents here.
            intent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (action == 9 || action == 43) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA}, 0);
        } else if (action == 10) {
            // The admin component is the same ForceLockReceiver that showNormalActionPicker checks
            // with isAdminActive. EXTRA_ADD_EXPLANATION supplies the text shown on the system
            // screen.
            ComponentName compName = new ComponentName(appContext, ForceLockReceiver.class);
            intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, compName)
                    .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.permission_admin));
            startActivity(intent);
        } else if (action == 19 || action == 41) {
            intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (action == 23 || action == 42) {
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (action == 36) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 36);
        } else if (action == 37 || action == 47 || action == 48 || action == 49 || action == 56) {
            // Same write-settings screen as ids 23 and 42. The separate branch only groups the
            // brightness, control center and screen-off ids.
            intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } else if (action == 60 || action == 61) {
            // Both permissions are requested together under code 1, matching the check in
            // showEdgeScreenPicker.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS}, 1);
        }
    }

    /**
     * Required by SeekBar.OnSeekBarChangeListener; nothing happens when a drag starts.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Required by ColorPickerDialogListener; nothing happens when the color dialog closes.
     */
    @Override
    public void onDialogDismissed(int dialogId) {
    }

    void initLabels() {
        // Only the language code is compared, so every locale whose language is "ko" gets the
        // Korean names, whatever its region.
        useKorean = Locale.getDefault().getLanguage().equals("ko");
        // Filled once and indexed by action id. labelFor, warnImpossible and the shortcut branch
        // of onActivityResult all read it, so it must be set before any of them runs.
        labels = ActionNames.getActionNames(useKorean);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This check runs on every resume, including the return from the overlay settings screen,
        // so the prompt comes back until the permission is granted. The permissionDialogShowing flag
        // prevents a second dialog from stacking on an open one.
        if (!isOverlayAllowed() && !permissionDialogShowing) {
            showPermissionDialog(1);
        }
    }
}
