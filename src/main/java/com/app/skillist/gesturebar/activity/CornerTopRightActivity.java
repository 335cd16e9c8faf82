/*
 * Edits the top-right corner's gestures and appearance: single tap, swipe down, swipe left, long
 * press, and the two & Wait swipes. Every choice is committed through the inherited prefsEditor
 * and, while the static GestureAccessibilityService.appContext is set, pushed to the service.
 * onCreate sets lastKey to "Top Right " before the controls are bound and the labels are filled
 * in. Listener callbacks keep the inherited fields colorValue, borderColor, borderSize and
 * positionX current, and updateService sends them on. Service calls catch and print any exception,
 * so the stored preference survives a failed push.
 */
package com.app.skillist.gesturebar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class CornerTopRightActivity extends SettingsActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
    /**
     * These TextViews are looked up in refreshUi and read in setLabels; before refreshUi runs they
     * are null.
     */
    TextView longPressText, swipeDownWaitText, swipeLeftWaitText;

    /**
     * Commits the action under lastKey plus the gesture name, so "Swipe Left" is stored as "Top
     * Right Swipe Left". Indices 0 to 2 reload the plain gestures in the service and 5 to 7 the
     * long-press group. Indices 3 and 4 match neither branch, so only the preference changes.
     */
    @Override
    void applySetting(TextView actionText, String key, int actionId, int gestureIndex) {
        prefsEditor.putInt(lastKey + key, actionId).commit();
        if ( 0 <= gestureIndex && gestureIndex <= 2) {
            // The push is skipped when appContext is null, and any exception from the cast or the
            // call is printed, so the commit above is kept either way.
            try {
                if (GestureAccessibilityService.appContext != null)
                    ((GestureAccessibilityService)GestureAccessibilityService.appContext).loadGestureSettings("Top Right ", gestureIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ( 5 <= gestureIndex && gestureIndex <= 7) {
            try {
                if (GestureAccessibilityService.appContext != null)
                    ((GestureAccessibilityService)GestureAccessibilityService.appContext).loadLongPressGestures("Top Right ", gestureIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Target 0 sends fill color, border color and border size in one applyBackground call, and
     * target 4 sends positionX as the corner size. Other targets are ignored.
     */
    @Override
    void updateService(int target) {
        // pushes the change to the service only while the corner is enabled
        if (serviceSwitch.isChecked()) {
            if (target == 0) {
                try {
                    if (GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).applyBackground(lastKey, colorValue, borderColor, borderSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (target == 4) {
                try {
                    if (GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).setCornerSize(lastKey, positionX);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each control gets its preference key and default: switches off, white fill, size 60, black
     * border of width 2. The three TextViews that setLabels uses are looked up here, so this must
     * come first.
     */
    @Override
    void refreshUi() {
        setupServiceSwitch("cornerTopRightStart", false);
        setupRoundCornerSwitch("cornerTopRightRound", false);
        setupColorPanel("cornerTopRightColor", Color.WHITE);
        setupCornerSizeSeekBar("cornerTopRightSize", 60);
        setupBorderColorPanel("cornerTopRightBorderColor", Color.BLACK);
        setupBorderSizeSeekBar("cornerTopRightBorderSize", 2);

        // action buttons
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        findViewById(R.id.linear_swipedown).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft).setOnClickListener(this);
        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
        findViewById(R.id.linear_swipeleft_wait).setOnClickListener(this);
        longPressText = (TextView) findViewById(R.id.textview_longpress_text);
        swipeDownWaitText = (TextView) findViewById(R.id.textview_swipedown_wait_text);
        swipeLeftWaitText = (TextView) findViewById(R.id.textview_swipeleft_wait_text);
    }

    /**
     * Reads the stored action for all six gestures from keys prefixed with lastKey, passing 0 as
     * the second argument to labelFor each time.
     */
    void setLabels() {
        ((TextView)findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 0));
        ((TextView)findViewById(R.id.textview_swipedown_text)).setText(labelFor(lastKey + "Swipe Down", 0));
        ((TextView)findViewById(R.id.textview_swipeleft_text)).setText(labelFor(lastKey + "Swipe Left", 0));
        longPressText.setText(labelFor(lastKey + "Long Press", 0));
        swipeDownWaitText.setText(labelFor(lastKey + "Swipe Down & Wait", 0));
        swipeLeftWaitText.setText(labelFor(lastKey + "Swipe Left & Wait", 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.linear_service:
            case R.id.switch_service:
            {
                // A tap on the row flips the switch here, while a tap on the switch itself has
                // already flipped it, so isChecked is the new state on both paths.
                if(view.getId() == R.id.linear_service)
                    serviceSwitch.setChecked(!serviceSwitch.isChecked());
                boolean isChecked = serviceSwitch.isChecked();
                // This is committed before setupTopRightCorner so the stored state already holds
                // the new value.
                prefsEditor.putBoolean("cornerTopRightStart", isChecked).commit();
                try {
                    if (GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).setupTopRightCorner();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The toast is shown only when the corner is switched on.
                if (isChecked)
                    Toast.makeText(CornerTopRightActivity.this, getResources().getString(R.string.top_right_corner) + getResources().getString(R.string.show_lockscreen), Toast.LENGTH_LONG).show();
                break;
            }
            // The missing break is what lets a row tap, after flipping the switch, run the same
            // animation, save and push as a direct switch tap.
            case R.id.linear_round_corner:
                if(view.getId() == R.id.linear_round_corner)
                    roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
            case R.id.switch_round_corner:
            {
                final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
                boolean isChecked = roundCornerSwitch.isChecked();
                // Checked hides the border settings with a 400 ms fade and sets them GONE when it
                // ends; INVISIBLE holds their space meanwhile. Unchecked shows them immediately
                // and fades them in.
                if(isChecked) {
                    Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
                    Animation animation = new AlphaAnimation(1.0f, 0.0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.GONE);
                        }
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationStart(Animation animation) {}
                    });
                    borderLayout.setAnimation(animation);
                    borderLayout.setVisibility(View.INVISIBLE);
                } else {
                    Animation animation = new AlphaAnimation(0.0f, 1.0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.VISIBLE);
                        }
                        @Override public void onAnimationRepeat(Animation animation) {}
                        @Override public void onAnimationStart(Animation animation) {}
                    });
                    borderLayout.setAnimation(animation);
                    borderLayout.setVisibility(View.VISIBLE);
                }
                prefsEditor.putBoolean("cornerTopRightRound", isChecked).commit();
                try {
                    // This style push does not check serviceSwitch, unlike updateService.
                    if(GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).applyBackground(lastKey, colorValue, borderColor, borderSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // The dialog ids 0 (fill) and 1 (border) come back as type in onColorSelected. With
            // the alpha slider shown, the colors may include transparency.
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(this);
                break;
            case R.id.panel_border_color:
            case R.id.linear_border_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                break;
            // The third argument is the gesture index: 0 to 2 for tap and swipes, 6 and 7 for the
            // & Wait swipes, the ranges that applySetting reloads.
            case R.id.linear_singletap:
                showActionPicker("Single Tap", (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;
            case R.id.linear_swipedown:
                showActionPicker("Swipe Down", (TextView) findViewById(R.id.textview_swipedown_text), 1);
                break;
            case R.id.linear_swipeleft:
                showActionPicker("Swipe Left",  (TextView) findViewById(R.id.textview_swipeleft_text), 2);
                break;
            case R.id.linear_swipedown_wait:
                showActionPicker("Swipe Down & Wait", (TextView) findViewById(R.id.textview_swipedown_wait_text), 6);
                break;
            case R.id.linear_swipeleft_wait:
                showActionPicker("Swipe Left & Wait", (TextView) findViewById(R.id.textview_swipeleft_wait_text), 7);
                break;
            case R.id.linear_longpress:
                // Long press is 5 and falls in the loadLongPressGestures range.
                showActionPicker("Long Press", (TextView) findViewById(R.id.textview_longpress_text), 5);
                break;
        }
    }

    /**
     * lastKey has to be set before setLabels and applySetting, which build every key from it, and
     * refreshUi before setLabels, which uses the TextViews that refreshUi looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corner_top_right);
        appContext = this;
        lastKey = "Top Right ";
        initPrefs();
        initLabels();
        refreshUi();
        setLabels();
    }

    /**
     * Every step updates the field and label and pushes to the service, even when the change did
     * not come from the user. The preference is written only in onStopTrackingTouch, so dragging
     * from 2 to 5 pushes 3, 4 and 5 but saves only 5.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                positionX = progress;
                xLevel.setText(String.valueOf(positionX));
                updateService(4);
                break;
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevel.setText(String.valueOf(borderSize));
                updateService(0);
                break;
        }
    }

    /**
     * Saves the final value once the drag ends, giving a single commit per drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                prefsEditor.putInt("cornerTopRightSize", positionX).commit();
                break;
            case R.id.seekbar_border_size:
                prefsEditor.putInt("cornerTopRightBorderSize", borderSize).commit();
                break;
        }
    }

    /**
     * type is the dialog id chosen in onClick, 0 for fill and 1 for border. Both cases use target
     * 0 because applyBackground takes fill, border color and border size together.
     */
    @Override
    public void onColorSelected(int type, int color) {
        switch (type) {
            case 0:
                try {
                    colorValue = color;
                    oldColorPanel.setColor(color);
                    prefsEditor.putInt("cornerTopRightColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt("cornerTopRightBorderColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
