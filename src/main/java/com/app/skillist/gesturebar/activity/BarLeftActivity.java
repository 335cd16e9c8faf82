/*
 * Settings screen for the left gesture bar. It passes each "left…" preference key and its default
 * to the base-class setup helpers, writes every change back through prefsEditor, and forwards live
 * changes to GestureService whenever GestureService.serviceContext is non-null. onCreate sets
 * lastKey to "Left " before any other step. Seek bar moves update fields and the service at once,
 * but they are persisted only in onStopTrackingTouch. Color choices return through onColorSelected
 * by dialog id. Gesture rows open the action picker, which ends in applySetting.
 */
package com.app.skillist.gesturebar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class BarLeftActivity
        extends SettingsActivityBase
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * Dialog id 0 is the bar color picker opened from onClick, and id 1 is the border color
     * picker. Both cases call updateService(0), because setBarBackground always receives bar
     * color, border color and border size together. An exception ends the rest of its case and is
     * only printed.
     */
    @Override
    public void onColorSelected(int dialogId, int color) {
        switch (dialogId) {
            case 0:
                try {
                    colorValue = color;
                    oldColorPanel.setColor(color);
                    // The field, the panel and the saved preference all change before the service
                    // is told, so the service sees the new colorValue.
                    prefsEditor.putInt("leftColor", color).commit();
                    updateService(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case 1:
                try {
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt("leftBorderColor", color).commit();
                    updateService(0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                // nothing
        }
    }

    @Override
    void applySetting(TextView textView, String key, int actionId, int gestureIndex) {
        // The chosen action is stored under the side prefix plus the gesture name, so key "Swipe
        // Up" becomes "Left Swipe Up". It is saved even when gestureIndex is outside 0 to 8.
        prefsEditor.putInt(lastKey + key, actionId).commit();

        // onClick passes indexes 0 to 3 and 5 to 8. Only indexes in 0 to 8 make the running
        // service reload the "Left " gestures for that index.
        if ((gestureIndex >= 0) && (gestureIndex <= 8)) {
            try {
                // When no service instance exists, only the preference is written.
                if (null != GestureService.serviceContext) {
                    ((GestureService) GestureService.serviceContext).loadSideGestures("Left ", gestureIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Type codes: 0 is background (colors plus border size), 1 height, 2 width, 3 Y position and 4
     * X position. Any other value does nothing. Nothing is sent while the service switch is off or
     * the service is not running, so the new values reach the service only through whatever it
     * reads later.
     */
    @Override
    void updateService(int updateType) {
        if (serviceSwitch.isChecked()) {
            try {
                if (GestureService.serviceContext == null) {
                    return;
                } else if (updateType == 0) {
                    ((GestureService) GestureService.serviceContext).setBarBackground(lastKey, colorValue, borderColor, borderSize);
                } else if (updateType == 1) {
                    ((GestureService) GestureService.serviceContext).setBarHeight(lastKey, heightValue);
                } else if (updateType == 2) {
                    ((GestureService) GestureService.serviceContext).setBarWidth(lastKey, widthValue);
                } else if (updateType == 3) {
                    ((GestureService) GestureService.serviceContext).setBarPositionY(lastKey, positionY);
                } else if (updateType == 4) {
                    ((GestureService) GestureService.serviceContext).setBarPositionX(lastKey, positionX);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    @Override
    void refreshUi() {
        // Each setup call takes the preference key and its default. The defaults are: service off,
        // keyboard hiding on, a white bar with a black border of size 2, height, width and Y at
        // 50, and X at 0. The keys must match the ones onStopTrackingTouch and onClick write.
        this.setupServiceSwitch("leftStart", false);
        this.setupKeyboardSwitch("leftBarKeyboardHide", true);

        this.setupColorPanel("leftColor", Color.WHITE);
        this.setupHeightSeekBar("leftHeight", 50);
        this.setupWidthSeekBar("leftWidth", 50);
        this.setupYSeekBar("leftPositionY", 50);
        this.setupXSeekBar("leftPositionX", 0);
        this.setupBorderColorPanel("leftBorderColor", Color.BLACK);
        this.setupBorderSizeSeekBar("leftBorderSize", 2);

        // Registers the eight gesture rows that onClick dispatches to showActionPicker.
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipeup).setOnClickListener(this);
        findViewById(R.id.linear_swipedown).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);
        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipeup_wait).setOnClickListener(this);
        findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
        findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);
    }

    /**
     * Each label is looked up with the same lastKey-plus-gesture key that applySetting writes, for
     * example "Left Swipe Up", with 0 as the second argument.
     */
    void setButtonTexts() {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 0));
        ((TextView) findViewById(R.id.textview_swipeup_text)).setText(labelFor(lastKey + "Swipe Up", 0));
        ((TextView) findViewById(R.id.textview_swipedown_text)).setText(labelFor(lastKey + "Swipe Down", 0));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(labelFor(lastKey + "Swipe Right", 0));
        ((TextView) findViewById(R.id.textview_longpress_text)).setText(labelFor(lastKey + "Long Press", 0));
        ((TextView) findViewById(R.id.textview_swipeup_wait_text)).setText(labelFor(lastKey + "Swipe Up & Wait", 0));
        ((TextView) findViewById(R.id.textview_swipedown_wait_text)).setText(labelFor(lastKey + "Swipe Down & Wait", 0));
        ((TextView) findViewById(R.id.textview_swiperight_wait_text)).setText(labelFor(lastKey + "Swipe Right & Wait", 0));
    }

    @Override
    public void onClick(View view) {
        // This flag is shared by the service and keyboard cases, which each set it from their
        // switch.
        boolean isChecked = false;

        switch (view.getId()) {
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Dialog id 0 routes the result to the bar color case of onColorSelected. The
                // dialog starts from the current colorValue, shows an alpha slider and hides
                // presets.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(this);
                return;

            case R.id.imageview_back:
                finish();
                return;

            case R.id.panel_border_color:
            case R.id.linear_border_color:
                // Dialog id 1 routes to the border case, starting from borderColor.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                return;

            case R.id.switch_service:
            case R.id.linear_service:
                // Tapping the row toggles the switch by hand. A tap on the switch itself has
                // already flipped it, so toggling again would undo the tap.
                if (view.getId() != R.id.switch_service) {
                    serviceSwitch.setChecked(!serviceSwitch.isChecked());
                }
                isChecked = serviceSwitch.isChecked();
                // The new state is committed before the service is asked to create the bar, and
                // this happens whether the switch went on or off.
                prefsEditor.putBoolean("leftStart", isChecked).commit();

                try {
                    if (null != GestureService.serviceContext) {
                        ((GestureService) GestureService.serviceContext).createLeftBar();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            case R.id.switch_keyboard:
            case R.id.linear_keyboard:
                // This uses the same row-versus-switch rule as the service case.
                if (view.getId() != R.id.switch_keyboard) {
                    keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
                }

                isChecked = keyboardSwitch.isChecked();
                prefsEditor.putBoolean("leftBarKeyboardHide", isChecked).commit();
                // The toast confirms the new state and lasts Toast.LENGTH_LONG.
                Toast.makeText(this, isChecked ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();

                try {
                    if (null != GestureService.serviceContext) {
                        ((GestureService) GestureService.serviceContext).setKeyboardHide(lastKey, isChecked);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;

            // The third argument is the gesture index later handed to applySetting. Single Tap is
            // 0 and Swipe Up is 1.
            case R.id.linear_singletap:
                showActionPicker("Single Tap", (TextView) findViewById(R.id.textview_singletap_text), 0);
                return;

            case R.id.linear_swipeup:
                showActionPicker("Swipe Up", (TextView) findViewById(R.id.textview_swipeup_text), 1);
                return;

            case R.id.linear_swipedown:
                showActionPicker("Swipe Down", (TextView) findViewById(R.id.textview_swipedown_text), 2);
                return;

            case R.id.linear_swiperight:
                showActionPicker("Swipe Right", (TextView) findViewById(R.id.textview_swiperight_text), 3);
                return;

            case R.id.linear_longpress:
                // Long Press takes index 5. No row on this screen passes 4.
                showActionPicker("Long Press", (TextView) findViewById(R.id.textview_longpress_text), 5);
                return;

            case R.id.linear_swipeup_wait:
                showActionPicker("Swipe Up & Wait", (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
                return;

            case R.id.linear_swipedown_wait:
                showActionPicker("Swipe Down & Wait", (TextView) findViewById(R.id.textview_swipedown_wait_text), 7);
                return;

            case R.id.linear_swiperight_wait:
                showActionPicker("Swipe Right & Wait", (TextView) findViewById(R.id.textview_swiperight_wait_text), 8);
                return;

            default:
                // nothing
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_bar_left);

        // appContext is pointed at this activity.
        appContext = this;
        // lastKey must be set before the init calls, because setButtonTexts, applySetting and
        // updateService all build keys or service calls from it.
        lastKey = "Left ";

        // prefsEditor and the stored values are prepared first, then the labels, then the widgets,
        // and last the row texts.
        initPrefs();
        initLabels();
        refreshUi();
        setButtonTexts();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // fromUser is ignored, so progress set from code also updates the field and the service,
        // just as a drag does.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_x:
                positionX = progress;
                xLevel.setText(String.valueOf(positionX));
                updateService(4);
                break;

            case R.id.seekbar_bar_y:
                positionY = progress;
                // The label is centered on the middle: progress 50 shows 0 and progress 0 shows
                // -50. positionY itself keeps the raw progress.
                yLevel.setText(String.valueOf(positionY - 50));
                updateService(3);
                break;

            case R.id.seekbar_bar_width:
                // Width is offset by one, so progress 0 gives width 1 and progress 49 gives 50.
                // The offset value is the one stored and sent.
                widthValue = progress + 1;
                widthLevel.setText(String.valueOf(widthValue));
                updateService(2);
                break;

            case R.id.seekbar_bar_height:
                heightValue = progress;
                heightLevel.setText(String.valueOf(heightValue));
                updateService(1);
                break;

            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevel.setText(String.valueOf(borderSize));
                // Border size is part of the background call, so it uses type 0 instead of a type
                // of its own.
                updateService(0);
                break;

            default:
                // nothing
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Values are saved only when a drag ends, so the service follows every step while only the
        // final value is stored. An untouched bar keeps its earlier saved value.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_x:
                prefsEditor.putInt("leftPositionX", positionX).commit();
                break;

            case R.id.seekbar_bar_y:
                prefsEditor.putInt("leftPositionY", positionY).commit();
                break;

            case R.id.seekbar_bar_width:
                prefsEditor.putInt("leftWidth", widthValue).commit();
                break;

            case R.id.seekbar_bar_height:
                prefsEditor.putInt("leftHeight", heightValue).commit();
                break;

            case R.id.seekbar_border_size:
                prefsEditor.putInt("leftBorderSize", borderSize).commit();
                break;

            default:
                // nothing
        }
    }
}
