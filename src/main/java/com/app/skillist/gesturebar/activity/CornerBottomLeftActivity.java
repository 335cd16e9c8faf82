/*
 * Lets the user set up the bottom-left gesture corner: which action each of six gestures triggers,
 * its fill and border colors, its size and border width, rounding, keyboard hiding and whether it
 * runs at all. Each control saves its value under a "cornerBottomLeft..." key, or under lastKey
 * plus a gesture name. When GestureService.serviceContext holds a service, the change is then
 * pushed to it so the corner updates live. The inherited fields colorValue, borderColor,
 * borderSize and positionX hold the current values that updateService re-sends. onCreate must run
 * refreshUi before setActionLabels, because setActionLabels reads text views that refreshUi
 * caches.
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
import com.app.skillist.gesturebar.service.GestureService;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

public class CornerBottomLeftActivity extends SettingsActivityBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, ColorPickerDialogListener {

    /**
     * Assigned in refreshUi and read by setActionLabels and onClick, so they stay null until
     * refreshUi has run.
     */
    TextView longPressText, swipeUpWaitText, swipeRightWaitText;

    //Setup activity then load the settings
    protected void onCreate(Bundle savedInstanceState) {
        //Initialize app settings
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_corner_bottom_left);
        // lastKey is the prefix of every per-gesture key and the corner's identity when talking to
        // the service; for example "Bottom Left " + "Swipe Up" gives "Bottom Left Swipe Up".
        appContext = this;
        lastKey = "Bottom Left ";
        initPrefs();
        initLabels();

        // Must come before setActionLabels, which dereferences longPressText and the other text
        // views that refreshUi assigns.
        refreshUi();

        //Set actions names
        setActionLabels();
    }

    @Override
    protected void refreshUi() {
        //Setup switches, colors and sizes
        setupServiceSwitch("cornerBottomLeftStart", false);
        // When nothing is stored, keyboard hiding defaults to on, while the service and
        // round-corner switches default to off.
        setupRoundCornerSwitch("cornerBottomLeftRound", false);
        setupKeyboardSwitch("cornerBottomLeftKeyboardHide", true);
        // Corner size defaults to 60 and border size to 2.
        setupColorPanel("cornerBottomLeftColor", Color.WHITE);
        setupCornerSizeSeekBar("cornerBottomLeftSize", 60);
        setupBorderColorPanel("cornerBottomLeftBorderColor", Color.BLACK);
        setupBorderSizeSeekBar("cornerBottomLeftBorderSize", 2);

        //Captures touch then execute click events
        findViewById(R.id.linear_singletap).setOnClickListener(this);
        // Only the six gesture rows are wired here; onClick turns each row into a gesture name and
        // index.
        findViewById(R.id.linear_swipeup).setOnClickListener(this);
        findViewById(R.id.linear_swiperight).setOnClickListener(this);
        findViewById(R.id.linear_longpress).setOnClickListener(this);
        findViewById(R.id.linear_swipeup_wait).setOnClickListener(this);
        findViewById(R.id.linear_swiperight_wait).setOnClickListener(this);

        longPressText = (TextView) findViewById(R.id.textview_longpress_text);
        swipeUpWaitText = (TextView) findViewById(R.id.textview_swipeup_wait_text);
        swipeRightWaitText = (TextView) findViewById(R.id.textview_swiperight_wait_text);
    }

    /**
     * Shows the saved action for each gesture row by passing labelFor lastKey plus the gesture
     * name, so the long-press row reads "Bottom Left Long Press".
     */
    protected void setActionLabels() {
        ((TextView) findViewById(R.id.textview_singletap_text)).setText(labelFor(lastKey + "Single Tap", 0));
        ((TextView) findViewById(R.id.textview_swipeup_text)).setText(labelFor(lastKey + "Swipe Up", 0));
        ((TextView) findViewById(R.id.textview_swiperight_text)).setText(labelFor(lastKey + "Swipe Right", 0));
        longPressText.setText(labelFor(lastKey + "Long Press", 0));
        swipeUpWaitText.setText(labelFor( lastKey + "Swipe Up & Wait", 0));
        swipeRightWaitText.setText(labelFor(lastKey + "Swipe Right & Wait", 0));
    }

    /**
     * Saves the chosen action under lastKey + key, then asks a running service to reload only
     * the affected group. Indexes 0 to 2 are the plain gestures and 5 to 7 the "& Wait" ones.
     * Any other index is saved, but nothing is reloaded.
     */
    protected void applySetting(TextView textView, String key, int actionId, int gestureIndex) {
        GestureService gestureService;
        // The action is committed before any reload, so it stays stored even when no service is
        // running or the reload throws.
        prefsEditor.putInt(lastKey + key, actionId).commit();
        if (0 <= gestureIndex && gestureIndex <= 2) {
            //Load bottom
            try {
                // The literal "Bottom Left " is the same text as lastKey. For example, index 1
                // (Swipe Up) lands in this branch, while index 6 (Swipe Up & Wait) goes to
                // loadDelayedGestures.
                gestureService = (GestureService) GestureService.serviceContext;
                if (gestureService != null) {
                    gestureService.loadBottomGestures("Bottom Left ", gestureIndex);
                }
            } catch (Exception e) {e.printStackTrace();}
        } else if (5 <= gestureIndex && gestureIndex <= 7) {
            //Load delayed
            try {
                gestureService = (GestureService) GestureService.serviceContext;
                if (gestureService != null) {
                    gestureService.loadDelayedGestures("Bottom Left ", gestureIndex);
                }
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * Sends live visual changes only while the service switch is on and a service exists.
     * updateType 0 re-sends fill color, border color and border size together, updateType 4 sends
     * positionX as the corner size, and any other value does nothing. Exceptions, including a
     * failed cast, are printed and ignored.
     */
    protected void updateService(int updateType) {
        if (serviceSwitch.isChecked() && GestureService.serviceContext != null) {
            try {
                GestureService gestureService = ((GestureService) GestureService.serviceContext);
                if (updateType == 0) {
                    gestureService.setBarBackground(lastKey, colorValue, borderColor, borderSize);
                } else if (updateType == 4) {
                    gestureService.setCornerSize(lastKey, positionX);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onClick(View view) {
        // Handles every click on this screen. Several row cases have no break on purpose: the row
        // flips its switch, then falls into the switch's own case, so both share one
        // save-and-notify path that reads the new checked state.
        switch (view.getId()) {
            //Handle single tap click and set actions
            case R.id.linear_singletap:
                // The indexes passed here are 0, 1 and 2 for the plain gestures and 5, 6 and 7 for
                // the wait gestures; applySetting picks the group to reload from these ranges.
                showActionPicker("Single Tap",
                        (TextView) findViewById(R.id.textview_singletap_text), 0);
                break;

            //Handle swipe up click and set actions
            case R.id.linear_swipeup:
                showActionPicker("Swipe Up",
                        (TextView) findViewById(R.id.textview_swipeup_text), 1);
                break;

            //Handle longpress click click and set actions
            case R.id.linear_longpress:
                showActionPicker("Long Press", longPressText, 5);
                break;

            //Handle swipe up and wait click and set actions
            case R.id.linear_swipeup_wait:
                showActionPicker("Swipe Up & Wait", swipeUpWaitText, 6);
                break;

            //Handle swipe to right click and set actions
            case R.id.linear_swiperight:
                showActionPicker("Swipe Right",
                        (TextView) findViewById(R.id.textview_swiperight_text), 2);
                break;

            //Handle swipe page to right and wait action
            case R.id.linear_swiperight_wait:
                showActionPicker("Swipe Right & Wait", swipeRightWaitText, 7);
                break;

            //Handle color panel view click and set actions
            case R.id.cpv_color_panel_old:
            case R.id.linear_color:
                // Dialog id 0 sends the picked color back to case 0 of onColorSelected, with this
                // activity as the listener. The picker opens on the current colorValue, allows
                // alpha and shows no presets.
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(0).setColor(colorValue).setShowAlphaSlider(true).show(CornerBottomLeftActivity.this);
                break;

            //Handle keyboard hide click and set actions
            case R.id.linear_keyboard:
                // No break: after the flip, control falls into switch_keyboard, which reads the
                // new state.
                keyboardSwitch.setChecked(!keyboardSwitch.isChecked());

            case R.id.switch_keyboard:
                GestureService gestureService;
                boolean keyboardHide = keyboardSwitch.isChecked();
                // The setting is saved and announced whatever the service state, but the service
                // is told only if it exists.
                prefsEditor.putBoolean("cornerBottomLeftKeyboardHide", keyboardHide).commit();
                Toast.makeText(this, keyboardHide ? R.string.keyboard_hide_on : R.string.keyboard_hide_off, Toast.LENGTH_LONG).show();
                try {
                    gestureService = (GestureService) GestureService.serviceContext;
                    if (gestureService != null) {

                        gestureService.setKeyboardHide(lastKey, keyboardHide);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //Handle round corner click and set actions
            case R.id.linear_round_corner:
                roundCornerSwitch.setChecked(!roundCornerSwitch.isChecked());
            case R.id.switch_round_corner:
                final LinearLayout borderLayout = (LinearLayout) findViewById(R.id.linear_border);
                AlphaAnimation alphaAnimation;
                boolean roundCorner = roundCornerSwitch.isChecked();

                if (roundCorner) {
                    Toast.makeText(this, R.string.round_corner_disable, Toast.LENGTH_LONG).show();

                    //Fade out and hide border settings
                    alphaAnimation = new AlphaAnimation (1f, 0.0f);
                    // The layout turns INVISIBLE at once and keeps its space during the 400 ms
                    // fade; the listener then sets it to GONE, so the space collapses only after
                    // the fade.
                    alphaAnimation.setDuration(400);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {}
                        public void onAnimationRepeat(Animation animation) {}
                        public void onAnimationEnd(Animation animation) {borderLayout.setVisibility(View.GONE);}
                    });
                    borderLayout.setAnimation(alphaAnimation);
                    borderLayout.setVisibility(View.INVISIBLE);
                } else {
                    //Fade in and show border settings
                    alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(400);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        public void onAnimationStart(Animation animation) {}
                        public void onAnimationRepeat(Animation animation) {}
                        public void onAnimationEnd(Animation animation) {borderLayout.setVisibility(View.VISIBLE);}
                    });
                    borderLayout.setAnimation(alphaAnimation);
                    borderLayout.setVisibility(View.VISIBLE);
                }

                // Unlike updateService, this re-sends the background whenever the service
                // exists, even if the service switch is off.
                prefsEditor.putBoolean("cornerBottomLeftRound", roundCorner).commit();
                try {
                    gestureService = (GestureService) GestureService.serviceContext;
                    if (gestureService != null) {
                        gestureService.setBarBackground(lastKey, colorValue, borderColor, borderSize);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //Handle border color click and set actions
            case R.id.linear_border_color:
            case R.id.panel_border_color:
                ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(1).setColor(borderColor).setShowAlphaSlider(true).show(CornerBottomLeftActivity.this);
                break;
            case R.id.linear_service:
                // No break: flips the switch, then runs the switch_service case with the new
                // state.
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                boolean serviceOn = serviceSwitch.isChecked();
                prefsEditor.putBoolean("cornerBottomLeftStart", serviceOn).commit();
                try {
                    gestureService = (GestureService) GestureService.serviceContext;
                    if (gestureService != null) {
                        // Called after the new state is committed, for both on and off, with no
                        // argument.
                        gestureService.createBottomLeftCorner();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            //Handle back pressed and close activity
            case R.id.imageview_back:
                // Closes the screen. Every setting has already been committed by its own handler,
                // so nothing is saved here.
                finish();
                break;
        }
        return;
    }

    //Capture seekbar bar changes and makes corresponding actions
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        switch (seekbar.getId()) {
            case R.id.seekbar_corner_size:
                // fromUser is not checked, so a change made by code also updates positionX, its
                // label and the service. For example, progress 75 sets positionX to 75 and, with
                // the service switch on, calls setCornerSize(lastKey, 75).
                positionX = progress;
                xLevel.setText(String.valueOf(positionX));
                updateService(4);
                break;
            case R.id.seekbar_border_size:
                borderSize = progress;
                borderSizeLevel.setText(String.valueOf(borderSize));
                // A border width change goes through updateType 0, which re-sends both colors
                // along with the new width.
                updateService(0);
                break;
        }
    }

    //Save preferences when tracking stops
    public void onStopTrackingTouch(SeekBar seekbar) {
        // While dragging, values reach the service live but are committed only here, once per
        // release.
        switch (seekbar.getId()) {
            case R.id.seekbar_corner_size:
                prefsEditor.putInt("cornerBottomLeftSize", positionX).commit();
                break;
            case R.id.seekbar_border_size:
                prefsEditor.putInt("cornerBottomLeftBorderSize", borderSize).commit();
                break;
        }
    }

    @Override
    public void onColorSelected(int dialogId, int color) {
        // dialogId matches setDialogId in onClick: 0 is the fill color and 1 the border color. Any
        // other id is ignored.
        switch (dialogId) {
            //Capture selected color panel for body then set it
            case 0:
                try{
                    // The field, panel and preference are updated before updateService, so it
                    // sends the new color.
                    colorValue = color;
                    oldColorPanel.setColor(color);
                    prefsEditor.putInt("cornerBottomLeftColor", color).commit();
                    //Set it to screen
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            //Capture selected border color panel then set it
            case 1:
                try {
                    // borderColor is set first because updateService(0) reads it together with
                    // colorValue and borderSize.
                    borderColor = color;
                    borderColorPanel.setColor(color);
                    prefsEditor.putInt("cornerBottomLeftBorderColor", color).commit();
                    //Set it to screen
                    updateService(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
