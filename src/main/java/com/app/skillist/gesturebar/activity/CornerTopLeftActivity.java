/*
 * Edits the top-left corner's gesture actions and look, saving each choice through the inherited
 * prefsEditor. When the static GestureAccessibilityService.appContext is set, each change is also
 * pushed to the service. onCreate fixes lastKey to "Top Left ", then refreshUi binds the controls
 * and setLabels fills in the action texts. Clicks, seek bar moves and color picks update the
 * inherited fields colorValue, borderColor, borderSize and positionX, which updateService reads.
 * Each service call sits in a try/catch that only prints the exception, so a failed push leaves
 * the committed preference as it is.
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

public class CornerTopLeftActivity extends SettingsActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {
    /**
     * The TextViews are looked up in refreshUi and written in setLabels; they stay null until
     * refreshUi has run.
     */
    TextView longPressText, swipeDownWaitText, swipeRightWaitText;

    /**
     * Saves the action under lastKey plus the gesture name, so "Swipe Down" becomes "Top Left
     * Swipe Down", then reloads the matching gesture group in the service. Indices 0 to 2 reload
     * the plain gestures and 5 to 7 the long-press group. Indices 3 and 4 fall in neither range,
     * so for them only the preference is written.
     */
    @Override
    void applySetting(TextView actionText, String key, int actionId, int gestureIndex) {
        prefsEditor.putInt(lastKey + key, actionId).commit();

        if ( 0 <= gestureIndex && gestureIndex <= 2) {
            // A null appContext skips the push. A failed cast or service call is caught and
            // printed, so the commit above still stands either way.
            try {
                if (GestureAccessibilityService.appContext != null)
                    ((GestureAccessibilityService)GestureAccessibilityService.appContext).loadGestureSettings("Top Left ", gestureIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if ( 5 <= gestureIndex && gestureIndex <= 7) {
            try {
                if (GestureAccessibilityService.appContext != null)
                    ((GestureAccessibilityService)GestureAccessibilityService.appContext).loadLongPressGestures("Top Left ", gestureIndex);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Target 0 resends the fill color, border color and border size together, and target 4 resends
     * the corner size from positionX. Any other target does nothing.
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
            }

            else if (target == 4) {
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
     * Binds each control to its preference key with a default: both switches off, white fill,
     * corner size 60, black border and border width 2. It also looks up the three TextViews that
     * setLabels writes, so it has to run before setLabels.
     */
    @Override
    void refreshUi() {
       setupServiceSwitch("cornerTopLeftStart", false);
       setupRoundCornerSwitch("cornerTopLeftRound", false);
       setupColorPanel("cornerTopLeftColor", Color.WHITE);
       setupCornerSizeSeekBar("cornerTopLeftSize", 60);
       setupBorderColorPanel("cornerTopLeftBorderColor", Color.BLACK);
       setupBorderSizeSeekBar("cornerTopLeftBorderSize", 2);

        // action buttons
       findViewById(R.id.linear_singletap).setOnClickListener(this);
       findViewById(R.id.linear_swipedown).setOnClickListener(this);
       findViewById(R.id.linear_swiperight).setOnClickListener(this);
       findViewById(R.id.linear_longpress).setOnClickListener(this);
       findViewById(R.id.linear_swipedown_wait).setOnClickListener(this);
       findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);
       longPressText = (TextView) findViewById(R.id.textview_longpress_text);
       swipeDownWaitText = (TextView) findViewById(R.id.textview_swipedown_wait_text);
       swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
    }

    /**
     * Shows the stored action for each of the six gestures, using keys built from lastKey, so
     * lastKey must already be set. Every lookup passes 0 as the second argument to labelFor.
     */
    void setLabels() {
       ((TextView)findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 0));
       ((TextView)findViewById(R.id.textview_swipedown_text)).setText(labelFor(lastKey + "Swipe Down", 0));
       ((TextView)findViewById(R.id.textview_swiperight_text)).setText(labelFor(lastKey + "Swipe Right", 0));
       longPressText.setText(labelFor(lastKey + "Long Press", 0));
       swipeDownWaitText.setText(labelFor(lastKey + "Swipe Down & Wait", 0));
       swipeRightWaitText.setText(labelFor(lastKey + "Swipe Right & Wait", 0));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageview_back:
                finish();
                break;
            case R.id.linear_service:
            case R.id.switch_service: {
                // The row and the switch share one path. Tapping the row flips the switch in code
                // here, while a tap on the switch has already flipped it, so isChecked holds the
                // new state in both cases.
                if(view.getId() == R.id.linear_service)
                    serviceSwitch.setChecked(!serviceSwitch.isChecked());
                boolean isChecked = serviceSwitch.isChecked();
                // This is stored before setupTopLeftCorner so the new on/off state is committed
                // when the service is asked to refresh.
                prefsEditor.putBoolean("cornerTopLeftStart", isChecked).commit();
                try {
                    if (GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).setupTopLeftCorner();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The toast shows only when the corner is turned on, not when it is turned off.
                if (isChecked)
                    Toast.makeText(CornerTopLeftActivity.this, getResources().getString(R.string.top_left_corner) + getResources().getString(R.string.show_lockscreen), Toast.LENGTH_LONG).show();
                break;
            }
            // There is no break after this case: once the row has flipped the switch, control
            // falls into the switch case, so both taps share the animation, save and push below.
            case R.id.linear_round_corner:
                if(view.getId() == R.id.linear_round_corner)
                    roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
            case R.id.switch_round_corner: {
                final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
                boolean isChecked = roundCornerSwitch.isChecked();
                // Turning rounding on fades the border settings out over 400 ms. INVISIBLE keeps
                // their space during the fade, and they become GONE when it ends. Turning rounding
                // off makes them visible at once while they fade in.
                if(isChecked) {
                    Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();
                    Animation animation = new AlphaAnimation(1f, 0.0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.GONE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    borderLayout.setAnimation(animation);
                    borderLayout.setVisibility(View.INVISIBLE);
                }

                else {
                    Animation animation = new AlphaAnimation(0f, 1.0f);
                    animation.setDuration(400);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            borderLayout.setVisibility(View.VISIBLE);
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {}
                        @Override
                        public void onAnimationStart(Animation animation) {}
                    });
                    borderLayout.setAnimation(animation);
                    borderLayout.setVisibility(View.VISIBLE);
                }

                prefsEditor.putBoolean("cornerTopLeftRound", isChecked).commit();
                try {
                    // Unlike updateService, this is pushed whether or not the corner is
                    // enabled.
                    if(GestureAccessibilityService.appContext != null)
                        ((GestureAccessibilityService)GestureAccessibilityService.appContext).applyBackground(lastKey, colorValue, borderColor, borderSize);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            // Dialog id 0 edits the fill color and id 1 the border color; onColorSelected gets
            // that id back as its type. The alpha slider is on, so the chosen colors can carry
            // transparency.
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(this);
                break;
            case R.id.panel_border_color:
            case R.id.linear_border_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(this);
                break;
            // The third argument is the gesture index. Tap and the two swipes use 0 to 2 and the
            // long press and & Wait swipes use 5 to 7, the two ranges that applySetting reloads.
            case R.id.linear_singletap:
                showActionPicker("Single Tap", (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;
            case R.id.linear_swipedown:
                showActionPicker("Swipe Down", (TextView) findViewById(R.id.textview_swipedown_text), 1);
                break;
            case R.id.linear_swiperight:
                showActionPicker("Swipe Right",  (TextView) findViewById(R.id.textview_swiperight_text), 2);
                break;
            case R.id.linear_swipedown_wait:
                showActionPicker("Swipe Down & Wait", (TextView) findViewById(R.id.textview_swipedown_wait_text), 6);
                break;
            case R.id.linear_swiperight_wait:
                showActionPicker("Swipe Right & Wait", (TextView) findViewById(R.id.textview_swiperight_wait_text), 7);
                break;
            case R.id.linear_longpress:
                // Long press uses 5, so it goes through loadLongPressGestures with the "& Wait"
                // gestures, not loadGestureSettings.
                showActionPicker("Long Press", (TextView) findViewById(R.id.textview_longpress_text), 5);
                break;
        }
    }

    /**
     * lastKey is set before the prefs and UI setup because setLabels and applySetting build every
     * action key from it. refreshUi must run before setLabels, which writes to the TextViews that
     * refreshUi looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corner_top_left);
        appContext = this;
        lastKey = "Top Left ";
        initPrefs();
        initLabels();
        refreshUi();
        setLabels();
    }

    /**
     * Updates the field, its label and the service on every step without checking fromUser, so
     * changes made in code are pushed as well. Saving waits for onStopTrackingTouch: a drag from
     * 60 to 80 pushes each step but commits only 80.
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
     * Commits the value the drag ended on, giving one preference write per drag rather than one
     * per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seekbar_corner_size:
                prefsEditor.putInt("cornerTopLeftSize", positionX).commit();
                break;
            case R.id.seekbar_border_size:
                prefsEditor.putInt("cornerTopLeftBorderSize", borderSize).commit();
                break;
        }
    }

    /**
     * type is the dialog id set in onClick: 0 for the fill, 1 for the border. Both cases push
     * target 0, because applyBackground always takes the fill, border color and border size
     * together.
     */
    @Override
    public void onColorSelected(int type, int color) {
        switch (type) {
            case 0:
                try {
                    colorValue = color;
                    oldColorPanel.setColor(color);
                    prefsEditor.putInt("cornerTopLeftColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt("cornerTopLeftBorderColor", color).commit();
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
