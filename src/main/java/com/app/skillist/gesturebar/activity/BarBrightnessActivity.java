/*
 * Settings screen for the brightness bar, which is pushed to GestureAccessibilityService through
 * its top-bar setters. Bar properties use "brightness…" preference keys, and gesture actions are
 * stored under lastKey "Top " plus the gesture title. Seek bars push live values and save them
 * when the drag ends, while color picks and switches save and push at once. Two extra switches
 * control the brightness gesture and a software brightness level; the software level needs
 * Lollipop or newer and a confirming dialog. On Marshmallow or newer, each resume checks
 * write-settings permission and asks for it when missing.
 */
package com.app.skillist.gesturebar.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class BarBrightnessActivity extends SettingsActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
    /**
     * Both switches are assigned by initSoftwareLevel and initBrightnessSwitch during refreshUi,
     * and onClick relies on them.
     */
    Switch softwareLevelSwitch, brightnessSwitch;

    @Override
    void applySetting(TextView textView, String title, int actionId, int gestureIndex) {
        // Example: index 2 with the title "Swipe Down" is stored under "Top Swipe Down", which
        // setButtonTexts reads back.
        prefsEditor.putInt(lastKey + title, actionId).commit();
        // Codes 0-4 all reload through loadTopGestures. onClick passes 0, 2, 3 and 4, so 1
        // is never sent from this screen.
        if (gestureIndex >= 0 && gestureIndex <= 4) {
            try {
                if (GestureAccessibilityService.appContext != null) {
                    ((GestureAccessibilityService) GestureAccessibilityService.appContext).loadTopGestures(gestureIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirmation for turning the software level on. Only OK enables it: it checks the switch,
     * saves true and tells the service. Dismissing the dialog leaves the switch off, because
     * onClick already unchecked it, and leaves the preference unchanged.
     */
    void showSoftwareLevelDialog(String title, String content) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                softwareLevelSwitch.setChecked(true);
                prefsEditor.putBoolean("brightnessSoftwareLevel", true).commit();
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setSoftwareBrightnessLevel(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }

    /**
     * Informational dialog shown when the bar is switched on. OK only closes it. The second button
     * opens a web video through an ACTION_VIEW intent with FLAG_ACTIVITY_NEW_TASK added.
     */
    void showBrightnessDialog(String title, String content) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {}
        }).setNegativeButton(R.string.watch_brightness_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/h5NiblOH9Q0?t=412"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }).show();
    }

    // Pushes the changed bar property to the running service.
    @Override
    void updateService(int updateType) {
        // Skipped while the service switch is off or no accessibility service instance exists; the
        // change then stays in the fields and in any preference already written.
        if (serviceSwitch.isChecked()) {
            if (GestureAccessibilityService.appContext != null) {
                try {
                    // Type 0 re-applies fill, border color and border size together. Types 1 to 4
                    // map to the service's top-bar height, width, Y and X setters, and other types
                    // are ignored.
                    if (updateType == 0) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).applyBackground(this.lastKey, this.colorValue, this.borderColor, this.borderSize);
                    } else if (updateType == 1) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setTopHeight(this.lastKey, this.heightValue);
                    } else if (updateType == 2) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setTopWidth(this.lastKey, this.widthValue);
                    } else if (updateType == 3) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setTopY(this.lastKey, this.positionY);
                    } else if (updateType == 4) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setTopX(this.lastKey, this.positionX);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    void refreshUi() {
        // The service switch defaults to false here, so the brightness bar is off until the user
        // enables it. Each setup call pairs a preference key with its default, e.g. height 60 and
        // width 40.
        setupServiceSwitch("brightnessStart", false);
        initSoftwareLevel();
        setupColorPanel("brightnessColor", Color.WHITE);
        setupHeightSeekBar("brightnessHeight", 60);
        setupWidthSeekBar("brightnessWidth", 40);
        setupYSeekBar("brightnessPositionY", 0);
        setupXSeekBar("brightnessPositionX", 50);
        setupBorderColorPanel("brightnessBorderColor", Color.BLACK);
        setupBorderSizeSeekBar("brightnessBorderSize", 2);
        initBrightnessSwitch();
        // This bar's four gesture rows (tap, swipe down, swipe left and swipe right) route to
        // onClick.
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipedown).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);
    }

    /**
     * Loads the brightness-gesture flag, default true, into the switch. Both the switch and its
     * row are routed to onClick.
     */
    void initBrightnessSwitch() {
        boolean isBrightnessGesture = prefs.getBoolean("brightnessGesture", true);
        brightnessSwitch = (Switch) findViewById(R.id.switch_brightness);
        brightnessSwitch.setChecked(isBrightnessGesture);
        brightnessSwitch.setOnClickListener(this);
        findViewById(R.id.linear_brightness).setOnClickListener(this);
    }

    void initSoftwareLevel() {
        // The software-level flag defaults to false, so the feature stays off until the user
        // confirms it through the dialog.
        boolean isLevel = prefs.getBoolean("brightnessSoftwareLevel", false);
        softwareLevelSwitch = (Switch) findViewById(R.id.switch_software_level);
        softwareLevelSwitch.setChecked(isLevel);
        softwareLevelSwitch.setOnClickListener(this);
        findViewById(R.id.linear_software_level).setOnClickListener(this);
    }

    /**
     * Labels are looked up under lastKey "Top " plus the titles onClick passes, with 0 as the
     * number beside every key.
     */
    void setButtonTexts() {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 0));
        ((TextView) findViewById(R.id.textview_swipedown_text)).setText(labelFor(lastKey + "Swipe Down", 0));
        ((TextView) findViewById(R.id.textview_swipeleft_text)).setText(labelFor(lastKey + "Swipe Left", 0));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(labelFor(lastKey + "Swipe Right", 0));
    }

    @Override
    public void onClick(View view) {
        boolean isChecked;
        switch (view.getId()) {
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(this);
                return;
            case R.id.imageview_back:
                finish();
                return;

            // The row flips the switch and falls through, so both paths save and apply the same
            // state.
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                isChecked = serviceSwitch.isChecked();
                prefsEditor.putBoolean("brightnessStart", isChecked).commit();
                // The flag is committed before setupBrightnessBar, and that call is made for both
                // on and off.
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).setupBrightnessBar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The explanatory dialog appears only when the bar is switched on.
                if (isChecked) {
                    showBrightnessDialog(getResources().getString(R.string.brightness), getResources().getString(R.string.watch_brightness_message));
                }
                return;

            case R.id.panel_border_color:
            case R.id.linear_border_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(this.borderColor).setShowAlphaSlider(true).show(this);
                return;
            case R.id.linear_software_level:
                // The row flips the switch and falls through, so the checks below see the new
                // state.
                softwareLevelSwitch.setChecked(!softwareLevelSwitch.isChecked());
            case R.id.switch_software_level:
                // On Lollipop and newer, turning on is deferred: the switch is reset to off and
                // only the dialog's OK turns it on. Every branch in this block returns, so the
                // code after it runs only below Lollipop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (softwareLevelSwitch.isChecked()) {
                        softwareLevelSwitch.setChecked(false);
                        showSoftwareLevelDialog(getResources().getString(R.string.software_level), getResources().getString(R.string.software_level_message));
                        return;
                    }
                    // Turning off needs no dialog; it is saved and pushed to the service at once.
                    prefsEditor.putBoolean("brightnessSoftwareLevel", false).commit();
                    try {
                        if (GestureAccessibilityService.appContext != null) {
                            ((GestureAccessibilityService) GestureAccessibilityService.appContext).setSoftwareBrightnessLevel(false);
                            return;
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                // Below Lollipop the switch is forced off and a toast says the action is
                // impossible. No preference is written on this path.
                softwareLevelSwitch.setChecked(false);
                Toast.makeText(appContext, getResources().getString(R.string.software_level) + " " + getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
                return;
            case R.id.linear_brightness:
                // The same fall-through pattern: save the new brightness-gesture flag, then have
                // the service reload that gesture.
                brightnessSwitch.setChecked(!brightnessSwitch.isChecked());
            case R.id.switch_brightness:
                isChecked = brightnessSwitch.isChecked();
                prefsEditor.putBoolean("brightnessGesture", isChecked).commit();
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        ((GestureAccessibilityService) GestureAccessibilityService.appContext).loadBrightnessGesture();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.linear_singletap:
                // Indices 0, 2, 3 and 4 come back to applySetting, which passes them to
                // loadTopGestures.
                showActionPicker("Single Tap", (TextView) findViewById(R.id.textview_singletap_text), 0);
                return;
            case R.id.linear_swipedown:
                showActionPicker("Swipe Down", (TextView) findViewById(R.id.textview_swipedown_text), 2);
                return;
            case R.id.linear_swipeleft:
                showActionPicker("Swipe Left", (TextView) findViewById(R.id.textview_swipeleft_text), 3);
                return;
            case R.id.linear_swiperight:
                showActionPicker("Swipe Right", (TextView) findViewById(R.id.textview_swiperight_text), 4);
                return;
            default:
                return;
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog 0 sets the fill color and dialog 1 the border color. Each branch fills its field
        // before updateService(0), since that call reads colorValue and borderColor.
        switch (dialogId) {
            case 0:
                try {
                    this.colorValue = color;
                    this.oldColorPanel.setColor(color);
                    prefsEditor.putInt("brightnessColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    this.borderColor = color;
                    this.borderColorPanel.setColor(color);
                    prefsEditor.putInt("brightnessBorderColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings.System.canWrite exists only from API 23, hence the version check. Because this
        // runs on every resume, showPermissionDialog(37) repeats each time the screen returns
        // while write-settings permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            showPermissionDialog(37);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // lastKey must be "Top " before the setup and label calls, because the gesture keys are
        // built from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_brightness);
        appContext = this;
        this.lastKey = "Top ";
        initPrefs();
        initLabels();
        refreshUi();
        setButtonTexts();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // fromUser is not checked, so every progress change, including programmatic ones, is
        // pushed to the service.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_y:
                this.positionY = value;
                this.yLevel.setText(String.valueOf(this.positionY));
                updateService(3);
                return;

            case R.id.seekbar_bar_x:
                this.positionX = value;
                // Shown relative to the center: 50 displays 0 and 75 displays 25. positionX keeps
                // the raw value that setTopX and the preference receive.
                this.xLevel.setText(String.valueOf(this.positionX - 50));
                updateService(4);
                return;

            case R.id.seekbar_bar_width:
                this.widthValue = value;
                this.widthLevel.setText(String.valueOf(this.widthValue));
                updateService(2);
                return;

            case R.id.seekbar_bar_height:
                this.heightValue = value;
                this.heightLevel.setText(String.valueOf(this.heightValue));
                updateService(1);
                return;

            case R.id.seekbar_border_size:
                this.borderSize = value;
                this.borderSizeLevel.setText(String.valueOf(this.borderSize));
                // Border size uses type 0 because the background call carries it.
                updateService(0);
                return;

            default:
                return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Values are saved only when a drag ends. The live values pushed during the drag are not
        // stored until then.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_y:
                prefsEditor.putInt("brightnessPositionY", this.positionY).commit();
                return;

            case R.id.seekbar_bar_x:
                prefsEditor.putInt("brightnessPositionX", this.positionX).commit();
                return;

            case R.id.seekbar_bar_width:
                prefsEditor.putInt("brightnessWidth", this.widthValue).commit();
                return;

            case R.id.seekbar_bar_height:
                prefsEditor.putInt("brightnessHeight", this.heightValue).commit();
                return;

            case R.id.seekbar_border_size:
                prefsEditor.putInt("brightnessBorderSize", this.borderSize).commit();
                return;

            default:
                return;
        }
    }
}
