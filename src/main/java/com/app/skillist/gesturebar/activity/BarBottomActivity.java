/*
 * Settings screen for the bottom gesture bar. It loads saved bar properties and gesture actions
 * into the views, saves the user's changes to shared preferences, and forwards each change to the
 * running GestureService when an instance exists. Seek bars push values to the service on every
 * move but write preferences only when the drag ends, while color picks and switch toggles save
 * and push at once. Bar geometry and color keys are fixed strings starting with "bottom", while
 * gesture action keys are lastKey ("Bottom ") plus the gesture title. onCreate must set lastKey
 * before the setup calls, and refreshUi must run before setButtonTexts.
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

public class BarBottomActivity extends SettingsActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * Label views for the long-press and wait gestures. They are assigned in refreshUi and read in
     * setButtonTexts, and stay null until refreshUi has run.
     */
    TextView longPressText, swipeUpWaitText, swipeLeftWaitText, swipeRightWaitText;

    // Pushes the changed bar property to the running service.
    @Override
    void updateService(int updateType) {
        // Nothing is pushed while the service switch is off or no service instance is registered;
        // the change then lives only in this activity's fields and in any preference already
        // written.
        if (serviceSwitch.isChecked()) {
            if (GestureService.serviceContext != null) {
                try {
                    // Type 0 re-applies fill color, border color and border size in one call, so a
                    // change to any of the three uses it. Types 1 to 4 are height, width, Y and X,
                    // and any other type is ignored.
                    if (updateType == 0) {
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
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    void applySetting(TextView textView, String title, int actionId, int gestureIndex) {
        // Stores the action under lastKey plus the gesture title, e.g. "Bottom Swipe Up", which is
        // the same key setButtonTexts reads. commit() writes synchronously, so the value is stored
        // before the reload call below is made.
        prefsEditor.putInt(lastKey + title, actionId).commit();
        // Indices 0 to 3 are the tap and three swipes sent by onClick, and 5 to 8 are long press
        // and the three wait gestures. Any other index, 4 included, only saves the preference
        // without a reload.
        if (gestureIndex >= 0 && gestureIndex <= 3) {
            try {
                if (GestureService.serviceContext != null) {
                    ((GestureService) GestureService.serviceContext).loadBottomGestures("Bottom ", gestureIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (5 <= gestureIndex && gestureIndex <= 8) {
            try {
                if (GestureService.serviceContext != null) {
                    ((GestureService) GestureService.serviceContext).loadDelayedGestures("Bottom ", gestureIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void refreshUi() {
        // Each setup call pairs a preference key with the default used when nothing is saved, e.g.
        // height 80 and X 50. These keys must match the ones that onStopTrackingTouch and
        // onColorSelected write.
        setupServiceSwitch("bottomStart", true);
        setupKeyboardSwitch("bottomBarKeyboardHide,", true);
        setupColorPanel("bottomColor", Color.WHITE);
        setupHeightSeekBar("bottomHeight", 80);
        setupWidthSeekBar("bottomWidth", 50);
        setupYSeekBar("bottomPositionY", 0);
        setupXSeekBar("bottomPositionX", 50);
        setupBorderColorPanel("bottomBorderColor", Color.BLACK);
        setupBorderSizeSeekBar("bottomBorderSize", 2);
        // The gesture rows route to onClick, which opens the action picker with each row's title
        // and index.
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipeup).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);
        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipeup_wait).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft_wait).setOnClickListener(this);
        findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);
        // These fields must be filled here, before setButtonTexts dereferences them.
        longPressText = (TextView) findViewById(R.id.textview_longpress_text);
        swipeUpWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
        swipeLeftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
        swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
    }

    /**
     * Shows the saved action for each gesture. Each key is lastKey plus the title onClick passes
     * to showActionPicker, so "Bottom Long Press" here matches what applySetting stores for index
     * 5. The number beside each key is what labelFor receives for that gesture: 12, 1, 2 and 3 for
     * the tap and swipes, and 0 for the rest.
     */
    void setButtonTexts() {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 12));
        ((TextView) findViewById(R.id.textview_swipeup_text)).setText(labelFor(lastKey + "Swipe Up", 1));
        ((TextView) findViewById(R.id.textview_swipeleft_text)).setText(labelFor(lastKey + "Swipe Left", 2));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(labelFor(lastKey + "Swipe Right", 3));
        // These four fields are assigned in refreshUi, so this method must run after it.
        longPressText.setText(labelFor(lastKey + "Long Press", 0));
        swipeUpWaitText.setText(labelFor(lastKey + "Swipe Up & Wait", 0));
        swipeLeftWaitText.setText(labelFor(lastKey + "Swipe Left & Wait", 0));
        swipeRightWaitText.setText(labelFor(lastKey + "Swipe Right & Wait", 0));
    }

    @Override
    public void onClick(View view) {
        boolean isChecked;
        switch (view.getId()) {
            // The fill panel and its row both open the picker with dialog id 0. onColorSelected
            // uses that id to route the result to the fill color.
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Custom picker with no presets and an alpha slider, starting from the current
                // fill color.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(this);
                return;
            case R.id.imageview_back:
                finish();
                return;

            // Tapping the row flips the switch and then falls through to the switch case with no
            // return, so both paths save and apply the same state.
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                isChecked = serviceSwitch.isChecked();
                // The flag is committed before createBottomBar is called, and the call is made
                // whether the bar was turned on or off.
                prefsEditor.putBoolean("bottomStart", isChecked).commit();
                try {
                    if (GestureService.serviceContext != null) {
                        ((GestureService) GestureService.serviceContext).createBottomBar();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case R.id.panel_border_color:
            case R.id.linear_border_color:
                // Dialog id 1 sends the result to the border-color branch of onColorSelected.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(this.borderColor).setShowAlphaSlider(true).show(this);
                return;
            // The same fall-through as the service row: the row toggles the switch, then the
            // switch case saves and applies the state.
            case R.id.linear_keyboard:
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());
            case R.id.switch_keyboard:
                isChecked = keyboardSwitch.isChecked();
                prefsEditor.putBoolean("bottomBarKeyboardHide,", isChecked).commit();
                // The toast reports the new state. The service is told only if an instance exists.
                Toast.makeText(this, isChecked ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();
                try {
                    if (GestureService.serviceContext != null) {
                        ((GestureService) GestureService.serviceContext).setKeyboardHide(lastKey, isChecked);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case R.id.linear_singletap:
                // The third argument is the gesture index that applySetting receives: 0 to 3 for
                // the tap and swipes, and 5 to 8 for the long-press and wait rows below. That
                // index selects which reload call applySetting makes.
                showActionPicker("Single Tap", (TextView) findViewById(R.id.textview_singletap_text), 0);
                return;
            case R.id.linear_swipeup:
                showActionPicker("Swipe Up", (TextView) findViewById(R.id.textview_swipeup_text), 1);
                return;
            case R.id.linear_swipeleft:
                showActionPicker("Swipe Left", (TextView) findViewById(R.id.textview_swipeleft_text), 2);
                return;
            case R.id.linear_swiperight:
                showActionPicker("Swipe Right", (TextView) findViewById(R.id.textview_swiperight_text), 3);
                return;
            case R.id.linear_longpress:
                showActionPicker("Long Press", (TextView) findViewById(R.id.textview_longpress_text), 5);
                return;
            case R.id.linear_swipeup_wait:
                showActionPicker("Swipe Up & Wait", (TextView) findViewById(R.id.textview_swipeup_wait_text), 6);
                return;
            case R.id.linear_swipeleft_wait:
                showActionPicker("Swipe Left & Wait", (TextView) findViewById(R.id.textview_swipeleft_wait_text), 7);
                return;
            case R.id.linear_swiperight_wait:
                showActionPicker("Swipe Right & Wait", (TextView) findViewById(R.id.textview_swiperight_wait_text), 8);
                return;
            default:
                return;
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // Dialog 0 is the fill color and 1 the border color. Both push through
        // updateService(0), because the service applies fill and border together.
        switch (dialogId) {
            case 0:
                try {
                    // The field, panel and preference are all updated before the push, because
                    // updateService(0) reads colorValue and borderColor from the fields.
                    colorValue = color;
                    oldColorPanel.setColor(color);
                    prefsEditor.putInt("bottomColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 1:
                try {
                    // Same order as the fill branch: the new borderColor must be in the field
                    // before updateService(0) reads it.
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt("bottomBorderColor", color).commit();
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
    protected void onCreate(Bundle savedInstanceState) {
        // lastKey is set before initPrefs, refreshUi and setButtonTexts because the gesture keys
        // are built from it. refreshUi runs before setButtonTexts because it assigns the label
        // fields that setButtonTexts uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bar_bottom);
        appContext = this;
        lastKey = "Bottom ";
        initPrefs();
        initLabels();
        refreshUi();
        setButtonTexts();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        // fromUser is not checked, so programmatic progress changes also reach the fields and the
        // service.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_y:
                positionY = value;
                yLevel.setText(String.valueOf(positionY));
                updateService(3);
                return;

            case R.id.seekbar_bar_x:
                positionX = value;
                // The label is offset by 50 so the value reads relative to the center: 50 shows 0,
                // 20 shows -30 and 80 shows 30. positionX keeps the raw value, which is what the
                // service and the preference receive.
                xLevel.setText(String.valueOf(positionX - 50));
                updateService(4);
                return;

            case R.id.seekbar_bar_width:
                widthValue = value;
                widthLevel.setText(String.valueOf(widthValue));
                updateService(2);
                return;

            case R.id.seekbar_bar_height:
                heightValue = value;
                heightLevel.setText(String.valueOf(heightValue));
                updateService(1);
                return;

            case R.id.seekbar_border_size:
                borderSize = value;
                borderSizeLevel.setText(String.valueOf(borderSize));
                // Border size goes through type 0 because setBarBackground carries it.
                updateService(0);
                return;

            default:
                return;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Preferences are written only when a drag ends. Dragging pushes each intermediate value
        // to the service but stores only the final one. A progress change made without a touch
        // drag updates the fields here but is not saved by this method.
        switch (seekBar.getId()) {
            case R.id.seekbar_bar_y:
                prefsEditor.putInt("bottomPositionY", positionY).commit();
                return;

            case R.id.seekbar_bar_x:
                prefsEditor.putInt("bottomPositionX", positionX).commit();
                return;

            case R.id.seekbar_bar_width:
                prefsEditor.putInt("bottomWidth", widthValue).commit();
                return;

            case R.id.seekbar_bar_height:
                prefsEditor.putInt("bottomHeight", heightValue).commit();
                return;

            case R.id.seekbar_border_size:
                prefsEditor.putInt("bottomBorderSize", borderSize).commit();
                return;

            default:
                return;
        }
    }
}
