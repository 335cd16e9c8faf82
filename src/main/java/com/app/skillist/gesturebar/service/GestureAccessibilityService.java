/*
 * Runs as an accessibility service that places up to three touch-sensitive overlay views at the
 * top of the screen, a horizontal bar and two corner squares, and turns touches on them into taps,
 * swipes, long presses and "swipe and wait" gestures, each bound to a numeric action code read
 * from the "setting" shared preferences. onCreate loads the settings, measures the display,
 * registers a home-key receiver and builds the views. The touch listeners feed onGestureDown,
 * onGestureMove, onTapRelease and onGestureUp, which pick an action code and pass it to
 * performAction; that method dispatches to global actions, system toggles, media keys, volume,
 * brightness, flashlight, app or URI launch and helper services. Most state is static and is
 * shared with GestureService, ControlCenterService and QuickSettingService through their static
 * context fields. A zero-width probe view reports layout changes, which drive orientation updates
 * and the fading of the views while a full-screen app is showing.
 */
package com.app.skillist.gesturebar.service;

import android.accessibilityservice.AccessibilityService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.quicksettings.Tile;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.EventLogger;
import com.app.skillist.gesturebar.receiver.ForceLockReceiver;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements OnLayoutChangeListener so the service itself can be registered on probeView in
 * addProbeView, and onLayoutChange then runs on every orientation or full-screen change.
 */
public class GestureAccessibilityService extends AccessibilityService
        implements View.OnLayoutChangeListener {

    /**
     * Set to this instance in onCreate and set back to null in onDestroy. Other services reach the
     * running instance through it, and every toast and several startService calls here use it as
     * their Context, so these only work between those two callbacks.
     */
    public static Context appContext = null;
    /**
     * Assigned in initDisplayMetrics, which onCreate runs before initViews, because every addView,
     * updateViewLayout and removeView here goes through it.
     */
    static WindowManager windowManager;
    /**
     * Opened in loadSettings; all of the loaders and setup methods read from it, so loadSettings
     * has to run before any of them.
     */
    SharedPreferences prefs;

    AudioManager audioManager;
    /**
     * One shared toast. showToastWithDuration cancels the previous one before showing the next, so
     * quick gestures replace messages instead of queueing them.
     */
    static Toast toast = null;

    /**
     * True while the foreground app is in the disabled list; set only through setForegroundState
     * and read by applyVisibility.
     */
    static boolean inDisabledApp = false;
    /**
     * Package of the last window-state event that passed the class filter in onAccessibilityEvent,
     * so repeated events from the same app are ignored. It starts as the four-letter text "null",
     * not a null reference.
     */
    String lastPackageName = "null";
    String logTag = "GestureAccessibilityService";
    /**
     * True while the bars are paused through the notification (setBarVisibility with GONE).
     * hideIfPaused reads it so views created during a pause start hidden, and setForegroundState
     * leaves visibility alone while it is set.
     */
    static boolean notificationShown = false;
    /**
     * Orientation last seen by initDisplayMetrics or onLayoutChange; onLayoutChange compares it
     * with the live configuration to detect a rotation.
     */
    static boolean portrait;
    /**
     * Both dimensions are stored as if the device were upright. For a 1080x1920 display
     * portraitWidth is 1080 in either orientation, and getScreenWidth returns 1920 while in
     * landscape.
     */
    static int portraitWidth;
    static int portraitHeight;
    /**
     * User preference to fade the views while a full-screen app is shown; combined with
     * topBarFullHeight in updateHideGestures.
     */
    static boolean fullScreenHide;
    
    /**
     * Derived in setWaitTimeLevel. This is the hold time after which the brightness bar enters
     * slider mode and after which a corner drag fires its "& Wait" gesture.
     */
    static int waitTimeMs;
    /**
     * Always waitTimeMs plus 150 ms, so the long-press runnable on a corner fires 150 ms after a
     * held drag could already have fired its wait gesture.
     */
    static int longPressTimeMs;
    /**
     * Multiplied by 5 in vibrate to give the vibration length in milliseconds; 0 turns vibration
     * off.
     */
    static int vibrationLevel;

    /**
     * Created only when the matching preference is on; null means the view is not in use, so
     * nearly every method checks these before touching them.
     */
    static View brightnessView;
    static View topLeftView;
    static View topRightView;
    /**
     * Built in the constructor and attached to the view in setupBrightnessBar. It also drives the
     * slider mode, which the corner listener has no equivalent for.
     */
    View.OnTouchListener brightnessTouchListener;
    View.OnTouchListener cornerTouchListener;
    /**
     * Comma-separated package list from the "disableApplication" preference. onAccessibilityEvent
     * prefixes it with a comma and searches for ",package,", so an entry matches only when a comma
     * follows it in the stored text.
     */
    static String disabledAppPackages;
    
    /**
     * Distance in pixels, on each axis, below which a touch counts as a tap; a move of 39 px is
     * still a tap and 40 px is a swipe.
     */
    static int swipeThreshold = 40;
    /**
     * Screen coordinates of the last ACTION_DOWN on any of the three views. getSwipeDirection
     * measures from them, so one shared pair serves all views.
     */
    float downRawX, downRawY;

    /**
     * Set when a corner's long press or wait gesture has fired during the current touch, so the
     * following ACTION_UP fires nothing more. Cleared on release or cancel.
     */
    static boolean topLeftLongPressed;
    /**
     * Time of ACTION_DOWN on the top-left corner, compared against waitTimeMs in isWaitElapsed.
     */
    static long topLeftDownTime;
    static boolean topRightLongPressed;
    static long topRightDownTime;
    
    /**
     * Action codes per gesture, as read from preferences; 0 means no action, and performAction
     * returns at once for it. The Top* codes belong to the brightness bar.
     */
    static int topSingleTapAction;
    static int topSwipeDownAction;
    static int topSwipeLeftAction;
    static int topSwipeRightAction;
    static int topLeftSingleTapAction;
    static int topLeftSwipeDownAction;
    static int topLeftSwipeRightAction;
    static int topLeftLongPressAction;
    static int topRightSingleTapAction;
    static int topRightSwipeDownAction;
    static int topRightSwipeLeftAction;
    static int topRightLongPressAction;
    /**
     * Codes for drags that are held past waitTimeMs; onGestureMove fires them while the finger is
     * still down.
     */
    static int topLeftSwipeDownWaitAction;
    static int topLeftSwipeRightWaitAction;
    static int topRightSwipeDownWaitAction;
    static int topRightSwipeLeftWaitAction;
    
    /**
     * Blackout state flipped by toggleBlackout; the new value is passed both to applyBlackout and
     * to GestureService.
     */
    static boolean blackoutOn = false;
    /**
     * When true, setBrightnessFromTouch maps the slider onto -100 to 255 instead of 0 to 255, and
     * negative values dim the screen through dimView.
     */
    static boolean softwareBrightnessLevel;
    static boolean actionToastEnabled;
    /**
     * True after the brightness long-press runnable fires. While it is set, moves set the
     * brightness and release fires no tap or swipe. onGestureDown resets it on each new touch.
     */
    static boolean brightnessManualMode;
    
    /**
     * Each view has its own handler for long press, fade and delayed reshow, so removeMessages(0)
     * on one of them clears only that view's pending runnables.
     */
    static Handler brightnessLongPressHandler = new Handler();
    static Handler brightnessFadeHandler = new Handler();
    static Handler brightnessVisibilityHandler = new Handler();
    static Handler topLeftLongPressHandler = new Handler();
    static Handler topLeftFadeHandler = new Handler();
    static Handler topLeftVisibilityHandler = new Handler();
    static Handler topRightLongPressHandler = new Handler();
    static Handler topRightFadeHandler = new Handler();
    static Handler topRightVisibilityHandler = new Handler();
    /**
     * True when the view was hidden by toggleView or blackout. The full-screen fade logic skips
     * such views so it does not reveal them.
     */
    static boolean brightnessHidden;
    static boolean topLeftHidden;
    static boolean topRightHidden;
    /**
     * Recomputed in updateHideGestures; true only when the probe fills the screen height and
     * fullScreenHide is on.
     */
    static boolean hideGestures;
    /**
     * Set in onLayoutChange when the probe view is at least as tall as getScreenHeight, which is
     * how a full-screen app is detected.
     */
    static boolean topBarFullHeight;
    /**
     * Flipped only by toggleSoftwareDim, which first tells GestureService the state before the
     * flip.
     */
    static boolean softwareDimOn;
    static boolean brightnessGesture;
    /**
     * Guards the dim overlay so it is added to the window at most once and removed only while
     * attached.
     */
    static boolean dimShown;

    static WindowManager.LayoutParams brightnessParams;
    static WindowManager.LayoutParams topLeftParams;
    static WindowManager.LayoutParams topRightParams;
    static WindowManager.LayoutParams dimParams;

    /**
     * Black full-screen overlay whose alpha, set in setDimAlpha, gives extra dimming below system
     * brightness 0. It is created only on Lollipop and later, in setupBrightnessBar.
     */
    static View dimView;
    /**
     * Zero-width, full-height overlay whose only job is to report layout changes to
     * onLayoutChange.
     */
    static View probeView;
    
    /**
     * Id of the first camera from getCameraIdList; used with the torch API on Marshmallow and
     * later.
     */
    String torchCameraId;

    /**
     * Wall-clock end of the countdown window started by the home key; 0 until the first home
     * press. Actions that open an activity check it to show a countdown instead of their usual
     * toast.
     */
    long homeKeyDeadline = 0;
    /**
     * cameraManager is used on Marshmallow and later, camera before that. A non-null handle means
     * the torch is on, which is how toggleFlashlight and onDestroy tell its state.
     */
    CameraManager cameraManager = null;
    Camera camera;

    // 홈 키 입력 시 카운트다운 마감 시각 기록.
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.equals(intent.getAction(), Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // The "reason" extra separates home-key presses from other broadcasts that close
                // system dialogs; any other reason leaves the deadline unchanged.
                if (reason != null && StringUtils.equals(reason, "homekey")) {
                    // A 6500 ms window. showCountdown subtracts 1000 ms and divides by 1000, so an
                    // action right after the home key shows 5, since 5500 / 1000 truncates to 5.
                    homeKeyDeadline = System.currentTimeMillis() + 6500;
                }
            }
        }
    };

    /**
     * The listeners are built here so they exist before any setup method attaches them to a newly
     * created view.
     */
    public GestureAccessibilityService() {
        brightnessTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On the bar, ACTION_DOWN starts the long-press timer. ACTION_UP classifies the
                // gesture only if slider mode never started, and in slider mode only restarts the
                // fade. MOVE events change brightness only in slider mode.
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        onGestureDown(event, v);
                        break;
                    case (MotionEvent.ACTION_UP):
                        // Cancelling the pending long press first stops it from switching into
                        // slider mode after a tap or swipe has already fired.
                        if (!brightnessManualMode){
                            cancelBrightnessLongPress();
                            onGestureUp(event,v,"defaultGesture");
                        }
                        // The fade restarts on every release, whether or not a gesture fired,
                        // because onGestureDown cancelled it to show the bar while touched.
                        restartFadeTimer(v);
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        // getX is relative to the view, so the finger position from the bar's left
                        // edge (0) to its right edge (its width) sets the brightness.
                        if (brightnessManualMode) setBrightnessFromTouch((int) event.getX());
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        cancelBrightnessLongPress();
                        restartFadeTimer(v);
                        break;
                }
                // Consuming every event keeps MOVE and UP events of the same touch coming to this
                // listener.
                return true;
            }
        };

        cornerTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Corners do not use slider mode. MOVE can fire the "& Wait" gesture once the hold
                // time passes, and UP fires the tap or swipe only if nothing fired earlier.
                switch (event.getAction()) {
                    case (MotionEvent.ACTION_DOWN):
                        onGestureDown(event, v);
                        break;
                    case (MotionEvent.ACTION_UP):
                        onTapRelease(event, v);
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        onGestureMove(event, v);
                        break;
                    case (MotionEvent.ACTION_CANCEL):
                        onGestureCancel(v);
                        break;
                }
                return true;
            }
        };
    }

    /**
     * Locks only when the ForceLockReceiver component is an active device admin; otherwise it
     * shows a long toast about the missing permission. Any exception is printed and swallowed.
     */
    void lockScreen(){
        try {
            DevicePolicyManager deviceManger = (DevicePolicyManager) 
                    getSystemService(Context.DEVICE_POLICY_SERVICE);
            ComponentName mDeviceAdmin = new ComponentName(this, ForceLockReceiver.class);
            if (deviceManger.isAdminActive(mDeviceAdmin)) deviceManger.lockNow();
            else showToastWithDuration(getResources().getString(R.string.permission_device_toast),Toast.LENGTH_LONG);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Needs permission to write system settings. With it, this starts ScreenOffService, goes to
     * the home screen and closes the control center; without it, it closes the control center and
     * opens this package's write-settings permission page.
     */
    void screenOff() {
        if (canWriteSettings()){
            try {
                appContext.startService(new Intent(appContext, ScreenOffService.class));
                performGlobalAction(GLOBAL_ACTION_HOME);
                closeControlCenter();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            closeControlCenter();
            showResourceToast(R.string.permission_screen_off,Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData( Uri.parse("package:" + getPackageName())));
        }
    }
    
    /**
     * Acts only while ControlCenterService is running, which its static appContext signals, and
     * casts that context back to the service to close its dialog.
     */
    void closeControlCenter(){
        try {
            if (ControlCenterService.appContext != null){
                EventLogger.logEvent(logTag,"제어센터 뷰 종료");
                ((ControlCenterService)ControlCenterService.appContext).dismissDialog();
            }
            
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void showCountdown(){
        // Seconds left in the home-key window, less one. With 4200 ms left: (4200 - 1000) / 1000 =
        // 3, so a long toast shows 3; with 1500 ms left the result is 0 and nothing shows.
        long timeLeft = (homeKeyDeadline - System.currentTimeMillis() - 1000) / 1000;
        EventLogger.logEvent(logTag,""+timeLeft);
        
        if (timeLeft > 0){
            // More than 2 seconds gets the long toast, otherwise the short one.
            int duration = timeLeft > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT; 
            showToastWithDuration(getResources().getString(R.string.action15_delay_pre)
                    + timeLeft + getResources().getString(R.string.action15_delay_post),duration);
        } 
    }

    /**
     * ADJUST_SAME with FLAG_SHOW_UI brings up the volume UI for the music stream without changing
     * the level.
     */
    void showVolumePanel(){
        try {
            audioManager.adjustStreamVolume(
                    AudioManager.STREAM_MUSIC,AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
            showActionToast(R.string.action20);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If no activity handles the voice command intent, startActivity throws and the catch shows a
     * "not available" toast instead.
     */
    void startVoiceCommand(){
        try {
            Intent intent = new Intent(Intent.ACTION_VOICE_COMMAND);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            showToastIfEnabled(getResources().getString(R.string.action24));
        } catch (Exception e){
            e.printStackTrace();
            showResourceToast(R.string.no_voicecommand,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Any failure to start the web search activity shows the no_text_search toast.
     */
    void startWebSearch(){
        try {
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showToastIfEnabled(getResources().getString(R.string.action25));
        } catch (Exception e){
            e.printStackTrace();
            showResourceToast(R.string.no_text_search,Toast.LENGTH_SHORT);
        }
    }

    void startVoiceSearch(){
        try {
            Intent intent = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showToastIfEnabled(getResources().getString(R.string.action26));
        } catch (Exception e){
            e.printStackTrace();
            showResourceToast(R.string.no_voice_search,Toast.LENGTH_SHORT);
        }
    }

    /**
     * Quick Settings tiles exist only from Nougat on, so on older releases this does nothing.
     */
    void requestTileInactive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            QuickSettingService.requestTileUpdate(Tile.STATE_INACTIVE, GestureAccessibilityService.appContext);
        }
    }

    /**
     * Public counterpart of pausing: shows all views again through setBarVisibility, which also
     * clears notificationShown, and marks the tile active.
     */
    public void restoreBarState() {
        setBarVisibility(View.VISIBLE);
        requestTileActive();
    }

    public void cancelPauseNotification() {
        // Uses the same notification id as showPauseNotification, so this removes the pause
        // notification and then shows the views.
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(24758364);
        setBarVisibility(View.VISIBLE);
    }

    /**
     * The toast is shown before the picker, so it appears even if the picker call then fails.
     */
    void showInputMethodPicker(){
        try {
            showToastIfEnabled(getResources().getString(R.string.action34));
            InputMethodManager imm = 
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showInputMethodPicker();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    boolean isPortrait(){
        return getResources().getConfiguration()
                .orientation == Configuration.ORIENTATION_PORTRAIT;
    }
    
    /**
     * On denial this also opens the app settings page and returns false, so toggleFlashlight
     * leaves the torch alone.
     */
    boolean checkCameraPermission(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
            openCameraPermissionSettings();
            return false;
        }
        return true;
    }
    
    void openCameraPermissionSettings(){
        showResourceToast(R.string.permission_camera,Toast.LENGTH_LONG);
        Intent settintsIntent = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settintsIntent);
    }
    
    void openEdgePermissionSettings(){
        showResourceToast(R.string.permission_edge_screen,Toast.LENGTH_LONG);
        Intent settintsIntent = new Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(settintsIntent);
    }
    
    /**
     * ImmersiveModeService's static appContext is used as the running flag: null starts the
     * service, anything else stops it.
     */
    void toggleImmersiveMode(){
        if (ImmersiveModeService.appContext == null){
            appContext.startService(new Intent(appContext,ImmersiveModeService.class));
            showActionToast(R.string.action58_on);
        } else {
            appContext.stopService(new Intent(appContext,ImmersiveModeService.class));
            showActionToast(R.string.action58_off);
        }
    }
    
    /**
     * Width and height for the current orientation, derived from the stored portrait values by
     * swapping them in landscape.
     */
    public int getScreenWidth(){
        if (portrait) return portraitWidth;
        else return portraitHeight;
    }

    public int getScreenHeight(){
        if (portrait) return portraitHeight;
        else return portraitWidth;
    }
    
    /**
     * GestureService gets the value before the flip. The finally block flips softwareDimOn even
     * when GestureService is not running or throws, so this field always follows the transitions
     * made in onLayoutChange.
     */
    void toggleSoftwareDim(){
        try {
            if (GestureService.serviceContext != null){
                ((GestureService)GestureService.serviceContext).setFadeDisabled(softwareDimOn);
            }
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            softwareDimOn = !softwareDimOn;
        }
    }

    /**
     * Gestures fade only when both conditions hold: the user enabled full-screen hiding and the
     * probe currently fills the full height.
     */
    void updateHideGestures(){
        if (topBarFullHeight && fullScreenHide) hideGestures = true;
        else hideGestures = false;
    }
    
    /**
     * Before Marshmallow write access to system settings comes with the install, so the check only
     * applies on Marshmallow and later.
     */
    boolean canWriteSettings(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (Settings.System.canWrite(getApplicationContext())) return true;
            else return false;
        } else {
            return true;
        }
    }
    
    /**
     * size 0 or less means no border. A radius of 400 is far more than half of the default bar
     * height of 60, so the short ends of the bar are drawn fully round.
     */
    public GradientDrawable createRoundedBackground(int color,int borderColor,int size){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(400);
        if (size > 0) shape.setStroke(size,borderColor);
        return shape;
    }

    /**
     * The radii array holds x and y pairs in the order top-left, top-right, bottom-right,
     * bottom-left. applyBackground rounds only the corner that faces the screen centre:
     * bottom-right for the left corner and bottom-left for the right one.
     */
    public GradientDrawable createCornerBackground(
            int color,int borderColor, int size, int circleTL, int circleTR, int circleBR, int circleBL){
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadii(new float[] {
                circleTL,circleTL, circleTR,circleTR, 
                circleBR,circleBR, circleBL,circleBL});
        if (size > 0) shape.setStroke(size,borderColor);
        return shape;
    }

    /**
     * Uses raw screen coordinates, so a finger that leaves the small view still measures
     * correctly. Outside the tap zone the larger axis wins.
     */
    String getSwipeDirection(MotionEvent event) {
        int deltaX = (int) (event.getRawX() - downRawX);
        int deltaY = (int) (event.getRawY() - downRawY);

        // swipe threshold 이내의 이동은 탭으로 처리.
        if ( -swipeThreshold < deltaX && deltaX < swipeThreshold
                && -swipeThreshold < deltaY && deltaY < swipeThreshold ) return "singleTap";

        // Example: deltaX -100, deltaY 30 goes to the second inner branch; -100 < -30, so it is
        // swipeLeft. deltaX 20, deltaY -60 goes to the right half; 20 < 60, so it is swipeUp.
        if (deltaX <= 0){
            if (deltaY <= 0) {
                // On an exact diagonal the comparisons are not strict, so -50/-50 gives swipeLeft
                // and 50/50 gives swipeDown.
                if (deltaX > deltaY) return "swipeUp";
                else return "swipeLeft";
            } else {
                if (deltaX < -deltaY) return "swipeLeft";
                else return "swipeDown";
            }
        } else {
            if (deltaY <= 0) {
                if (deltaX < -deltaY) return "swipeUp";
                else return "swipeRight";
            } else {
                if (deltaX > deltaY) return "swipeRight";
                else return "swipeDown";
            }
        }
    }

    void requestTileActive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            QuickSettingService.requestTileUpdate(Tile.STATE_ACTIVE, GestureAccessibilityService.appContext);
        }
    }

    /**
     * Each level adds 25 ms, with level 6 at 450 ms. The default level 10 gives 25 * 4 + 450 = 550
     * ms, and a long press at 700 ms.
     */
    public void setWaitTimeLevel(int waitTimeLevel){
        waitTimeMs = 25 * (waitTimeLevel - 6) + 450;
        longPressTimeMs = waitTimeMs + 150;
    }

    void showResourceToast(int textResId,int duration) {
        showToastWithDuration(getResources().getText(textResId).toString(),duration);
    }

    /**
     * Action 0 means unassigned and returns before any vibration. In paired codes, the first one
     * shows its toast only when actionToastEnabled is set, and the second always shows it. A third
     * code (53, 54, 55 or 57) also updates the ControlCenterService icon. gestureType doubles as
     * the preference key prefix for actions 14 and 15.
     */
    public void performAction(int gestureAction, View v, String gestureType) {
        // Every non-zero code vibrates before the switch, including codes that have no case and
        // end in default.
        if (gestureAction == 0) return;
        vibrate();
        switch (gestureAction) {
            case 1:
                performGlobalAction(GLOBAL_ACTION_HOME);
                showActionToast(R.string.action1);
                break;
            case 2:
                performGlobalAction(GLOBAL_ACTION_RECENTS);
                showActionToast(R.string.action2);
                break;
            case 3:
                performGlobalAction(GLOBAL_ACTION_BACK);
                showActionToast(R.string.action3);
                break;
            case 4:
                performGlobalAction(GLOBAL_ACTION_TOGGLE_SPLIT_SCREEN);
                showActionToast(R.string.action4);
                break;
            case 5:
                // Recents is opened and then pressed again after a delay; see toggleRecents.
                toggleRecents();
                showActionToast(R.string.action5);
                break;
            case 6:
                performGlobalAction(GLOBAL_ACTION_NOTIFICATIONS);
                showActionToast(R.string.action6);
                break;
            case 7:
                performGlobalAction(GLOBAL_ACTION_QUICK_SETTINGS);
                showActionToast(R.string.action7);
                break;
            case 8:
                performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
                showActionToast(R.string.action8);
                break;
            case 9:
            case 43:
                // 9 shows its result toast only when action toasts are enabled, 43 always; the
                // same pairing holds for the other paired codes below.
                toggleFlashlight(gestureAction);
                break;
            case 10:
                lockScreen();
                break;
            case 11:
            case 67:
                toggleView(v,gestureAction);
                break;
            case 12:
            case 63:
                // The three hide durations map to pairs: 12/63 for 1 second, 46/64 for 3 seconds
                // and 13/65 for 10 seconds. hideTemporarily picks the toast text from the delay.
                hideTemporarily(v,1000,gestureAction);
                break;
            case 13:
            case 65:
                hideTemporarily(v,10000,gestureAction);
                break;
            case 14:
                // gestureType is the gesture's own preference key, such as "Top Left Single Tap",
                // so each gesture can have its own saved app and URI.
                launchSavedApp(gestureType);
                break;
            case 15:
                openSavedUri(gestureType);
                break;
            case 16:
            case 38:
            case 53:
                toggleWifi(gestureAction);
                break;
            case 17:
            case 39:
            case 54:
                toggleBluetooth(gestureAction);
                break;
            case 18:
            case 40:
            case 55:
                toggleAutoSync(gestureAction);
                break;
            case 19:
            case 41:
                toggleRingerMode(gestureAction);
                break;
            case 20:
                showVolumePanel();
                break;
            case 21:
                // 21/22 toast only when action toasts are enabled; 44/45 below run the same
                // adjustment and always toast.
                adjustVolume("plus",gestureAction);
                break;
            case 22:
                adjustVolume("minus",gestureAction);
                break;
            case 23:
            case 42:
            case 57:
                toggleAutoRotate(gestureAction);
                break;
            case 24:
                startVoiceCommand();
                break;
            case 25:
                startWebSearch();
                break;
            case 26:
                startVoiceSearch();
                break;
            case 27:
            case 62:
                // 27 and 62 both pause; they differ only in whether the toast depends on the
                // action-toast setting.
                pauseService(gestureAction);
                break;
            case 28:
                adjustVolume("max",gestureAction);
                break;
            case 29:
                adjustVolume("min",gestureAction);
                break;
            case 30:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
                break;
            case 31:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_STOP);
                break;
            case 32:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
                break;
            case 33:
                dispatchMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
                break;
            case 34:
                showInputMethodPicker();
                break;
            case 35:
            case 66:
                toggleBlackout(gestureAction);
                break;
            case 37:
                setAutoBrightness();
                break;
            case 44:
                adjustVolume("plus",gestureAction);
                break;
            case 45:
                adjustVolume("minus",gestureAction);
                break;
            case 46:
            case 64:
                hideTemporarily(v,3000,gestureAction);
                break;
            case 47:
                // Starts ControlCenterService; the codes 53, 54, 55 and 57 later update the icons
                // it shows.
                startService(new Intent(GestureAccessibilityService.appContext,ControlCenterService.class));
                break;
            case 48:
            case 49:
                toggleAutoBrightness(gestureAction);
                break;
            case 50:
                adjustVolume("max",gestureAction);
                break;
            case 51:
                adjustVolume("min",gestureAction);
                break;
            case 52:
                try {
                    Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Inside the home-key window a countdown toast replaces the success toast.
                    if (homeKeyDeadline > System.currentTimeMillis()) showCountdown();
                    else showActionToast(R.string.action52_success);
                } catch (Exception e){
                    e.printStackTrace();
                    showResourceToast(R.string.action52_fail,Toast.LENGTH_LONG);
                }
                break;
            case 56:
                screenOff();
                break;
            case 58:
                toggleImmersiveMode();
                break;
            case 59:
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if (homeKeyDeadline > System.currentTimeMillis()) showCountdown();
                    else showActionToast(R.string.action59);
                } catch (Exception e){
                    e.printStackTrace();
                    showResourceToast(R.string.action59_fail,Toast.LENGTH_LONG);
                }
                break;
            case 60:
            case 61: {
                // Both the call and the contacts permission are required; if either is missing,
                // app settings open and neither edge screen starts.
                boolean hasCallPermission = ContextCompat.checkSelfPermission(GestureAccessibilityService.appContext,
                        android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_DENIED;
                boolean hasContactsPermission = ContextCompat.checkSelfPermission(GestureAccessibilityService.appContext,
                        android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED;
                if (!hasCallPermission || !hasContactsPermission){
                    openEdgePermissionSettings();
                } else if (gestureAction == 60){
                    startService(new Intent(GestureAccessibilityService.appContext,EdgeScreenLeftService.class));
                } else{
                    startService(new Intent(GestureAccessibilityService.appContext,EdgeScreenRightService.class));
                }
                break;
            }
            default:
                // Codes without a case, such as 36, end up here after the vibration and do nothing
                // else.
                break;
        }
    }

    void onGestureDown(MotionEvent event, final View v) {
        // Stored for every view so getSwipeDirection can measure the drag when the finger lifts or
        // moves.
        downRawX = event.getRawX();
        downRawY = event.getRawY();

        if (v == brightnessView) {
            // Each new touch starts outside slider mode; only the delayed runnable below turns it
            // on.
            brightnessManualMode = false;
            // cancelFadeTimer sets alpha back to 1, so touching a faded bar shows it for the
            // duration of the touch. A bar hidden by a toggle stays invisible.
            if (!brightnessHidden && hideGestures) cancelFadeTimer(v);
            if (canWriteSettings()){
                if (brightnessGesture)
                    brightnessLongPressHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                showActionToast(R.string.brightness_control);
                                vibrate();
                                brightnessManualMode = true;
                                // Switching the system into manual brightness mode lets the
                                // SCREEN_BRIGHTNESS values written by setBrightness take effect.
                                Settings.System.putInt(
                                        getContentResolver(),
                                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                            }
                        },waitTimeMs);
            } else{
                // Without write permission no slider timer is started; the bar resumes fading and
                // the write-settings page for this package opens.
                cancelBrightnessLongPress();
                restartFadeTimer(v);
                showResourceToast(R.string.permission_brightness,Toast.LENGTH_LONG);
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData( Uri.parse("package:"+getPackageName())));
            }
        } else if (v == topLeftView){
            // Start time for isWaitElapsed, which onGestureMove uses to fire the "& Wait"
            // gestures.
            topLeftDownTime = System.currentTimeMillis();
            if (!topLeftHidden && hideGestures) cancelFadeTimer(v);
            topLeftLongPressHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            restartFadeTimer(v);
                            // Marking the press as used makes the following ACTION_UP and MOVE
                            // events fire nothing more for this touch.
                            topLeftLongPressed = true;
                            performAction(topLeftLongPressAction, v, "Top Left Long Press");
                        }
                    }, longPressTimeMs);
        } else if (v == topRightView){
            topRightDownTime = System.currentTimeMillis();
            if (!topRightHidden && hideGestures) cancelFadeTimer(v);
            topRightLongPressHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            restartFadeTimer(v);
                            topRightLongPressed = true;
                            performAction(topRightLongPressAction, v, "Top Right Long Press");
                        }
                    }, longPressTimeMs);
        }
    }

    /**
     * eventType is "defaultGesture" for a normal release and "additionalGesture" when
     * onGestureMove fires after the hold time; the bar reacts only to the default kind. A tap of
     * the additional kind is a still, held finger, so it runs the long-press action.
     */
    void onGestureUp(MotionEvent event, View v,String eventType){
        // Restarted first so the view fades again after any gesture, even one that maps to no
        // action.
        restartFadeTimer(v);
        switch (getSwipeDirection(event)) {
            case "singleTap":
                if (v == brightnessView) {
                    if (StringUtils.equals(eventType, "defaultGesture")) 
                        performAction(topSingleTapAction,v,"Top Single Tap");
                } else if (v == topLeftView){
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topLeftSingleTapAction,v,"Top Left Single Tap");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topLeftLongPressAction,v,"Top Left Long Press"); 
                    }
                } else if (v == topRightView){
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topRightSingleTapAction,v,"Top Right Single Tap");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topRightLongPressAction,v,"Top Right Long Press");
                    }
                }
                break;
            case "swipeUp":
                // Upward swipes are recognised but bound to nothing on any view.
                break;
            case "swipeDown":
                if (v == brightnessView) {
                    if (StringUtils.equals(eventType, "defaultGesture")) 
                        performAction(topSwipeDownAction,v,"Top Swipe Down");
                } else if (v == topLeftView){
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topLeftSwipeDownAction,v,"Top Left Swipe Down");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topLeftSwipeDownWaitAction,v,"Top Left Swipe Down & Wait");
                    }
                } else if (v == topRightView){
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topRightSwipeDownAction,v,"Top Right Swipe Down");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topRightSwipeDownWaitAction,v,"Top Right Swipe Down & Wait");
                    }
                }
                break;
            case "swipeLeft":
                // Only the bar and the right corner have a left swipe, and only the bar and the
                // left corner a right swipe, since each corner swipes toward the screen centre.
                if (v == brightnessView) {
                    if (StringUtils.equals(eventType, "defaultGesture")) 
                        performAction(topSwipeLeftAction,v,"Top Swipe Left");
                } else if (v == topRightView) {
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topRightSwipeLeftAction,v,"Top Right Swipe Left");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topRightSwipeLeftWaitAction,v,"Top Right Swipe Left & Wait");
                    }
                }
                break;
            case "swipeRight":
                if (v == brightnessView) {
                    if (StringUtils.equals(eventType, "defaultGesture"))
                        performAction(topSwipeRightAction,v,"Top Swipe Right");
                } else if (v == topLeftView) {
                    if (StringUtils.equals(eventType, "defaultGesture")){
                        performAction(topLeftSwipeRightAction,v,"Top Left Swipe Right");
                    } else if (StringUtils.equals(eventType, "additionalGesture")){
                        performAction(topLeftSwipeRightWaitAction,v,"Top Left Swipe Right & Wait");
                    }
                }
                break;
        }
    }
    
    /**
     * Called while creating each view, so a view made during a pause starts GONE like the others.
     */
    void hideIfPaused(View v){
        EventLogger.logEvent(logTag,"setViewExit");
        if (notificationShown) v.setVisibility(View.GONE);
    }

    /**
     * Hiding only sets alpha to 0, so a hidden view still takes touches and the same gesture can
     * bring it back. The *Hidden flags keep the fade logic from revealing it.
     */
    void toggleView(View v,int gestureAction){
        try {
            if (v == brightnessView){
                if (brightnessHidden) {
                    brightnessHidden = false;
                    restoreView(v,gestureAction);
                } else{
                    brightnessHidden = true;
                    hideViewAction(v,gestureAction);
                }
            } else if (v == topLeftView){
                if (topLeftHidden) {
                    topLeftHidden = false;
                    restoreView(v,gestureAction);
                } else{
                    topLeftHidden = true;
                    hideViewAction(v,gestureAction);
                }
            } else if (v == topRightView){
                if (topRightHidden) {
                    topRightHidden = false;
                    restoreView(v,gestureAction);
                } else{
                    topRightHidden = true;
                    hideViewAction(v,gestureAction);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The drawable is multiplied by the colour, so a white shape takes the chosen colour. This
     * round style has no border, unlike createCornerBackground.
     */
    public void setIconTint(View v,int resource,int color) {
        Drawable mDrawable =ContextCompat.getDrawable(this, resource);
        mDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        v.setBackground(mDrawable);
    }

    void showToastIfEnabled(String text){
        if (actionToastEnabled) showToastWithDuration(text,Toast.LENGTH_SHORT);
    }
    
    /**
     * groupType 0, 1 and 2 reload one gesture for the named corner; any other value, such as the 4
     * passed by the setup methods, reloads all three. designation must include its trailing space
     * to match.
     */
    public void loadGestureSettings(String designation, int groupType){
        switch (groupType){
            case 0:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSingleTapAction = prefs.getInt("Top Left Single Tap", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSingleTapAction = prefs.getInt("Top Right Single Tap", 0);
                }
                break;
            case 1:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSwipeDownAction = prefs.getInt("Top Left Swipe Down", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSwipeDownAction = prefs.getInt("Top Right Swipe Down", 0);
                }
                break;
            case 2:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSwipeRightAction = prefs.getInt("Top Left Swipe Right", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSwipeLeftAction = prefs.getInt("Top Right Swipe Left", 0);
                }
                break;
            default:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSingleTapAction = prefs.getInt("Top Left Single Tap", 0);
                    topLeftSwipeDownAction = prefs.getInt("Top Left Swipe Down", 0);
                    topLeftSwipeRightAction = prefs.getInt("Top Left Swipe Right", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSingleTapAction = prefs.getInt("Top Right Single Tap", 0);
                    topRightSwipeDownAction = prefs.getInt("Top Right Swipe Down", 0);
                    topRightSwipeLeftAction = prefs.getInt("Top Right Swipe Left", 0);
                }
                break;
        }
    }

    /**
     * Only the view named by designation is restyled, and only if it exists. Corners use the
     * tinted round drawable when their round preference is on, otherwise a square with one rounded
     * inner corner.
     */
    public void applyBackground(String designation,int color,int borderColor,int borderSize){
        if (StringUtils.equals(designation, "Top ") && brightnessView != null) {
            brightnessView.setBackground(createRoundedBackground(color,borderColor,borderSize));
        } else if (StringUtils.equals(designation, "Top Left ") && topLeftView != null) {
            if (prefs.getBoolean("cornerTopLeftRound", false)) setIconTint(topLeftView, R.drawable.round_corner_top_left, color);
            else topLeftView.setBackground(createCornerBackground(color, borderColor, borderSize, 0, 0, 400, 0));
        } else if (StringUtils.equals(designation, "Top Right ") && topRightView != null) {
            if (prefs.getBoolean("cornerTopRightRound", false)) setIconTint(topRightView, R.drawable.round_corner_top_right, color);
            else topRightView.setBackground(createCornerBackground(color, borderColor, borderSize, 0, 0, 0, 400));
        }
    }

    void launchApp(String packageName,String className){
        // A package with no launcher activity gives null, and then nothing is started or shown.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            // A saved activity class replaces the launcher's default activity in the same package.
            if (className != null) launchIntent.setClassName(packageName, className);
            try {
                startActivity(launchIntent);
                showActionResult(R.string.action14);
            } catch (AndroidRuntimeException e){
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
                showActionResult(R.string.action14);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Applies the new setting at once. Alpha 0 is set when hiding becomes active and has not yet
     * been applied, and alpha 1 when hiding ends while it is applied. softwareDimOn is not changed
     * here.
     */
    public void setFullScreenHide(boolean hide){
        fullScreenHide = hide;
        updateHideGestures();
        if (hideGestures && !softwareDimOn){
            setAlphaAll(0);
            if (GestureService.serviceContext != null)
                ((GestureService)GestureService.serviceContext).setBarsAlpha(0);
        } else if (!hideGestures && softwareDimOn){
            setAlphaAll(1);
            if (GestureService.serviceContext != null)
                ((GestureService)GestureService.serviceContext).setBarsAlpha(1);
        }
    }

    /**
     * Ending blackout shows each view and starts its fade; starting blackout sets alpha 0 and
     * marks each view hidden, so the full-screen logic leaves them dark.
     */
    void applyBlackout(boolean blackout,int gestureAction){
        String messageText = getResources().getString(R.string.action35_off);
        if (blackout) messageText = getResources().getString(R.string.action35_on);
        // Code 35 toasts only when action toasts are enabled; code 66 always does.
        if (gestureAction == 35) showToastIfEnabled(messageText);
        else if (gestureAction == 66) showToast(messageText);
        
        try {
            if (brightnessView != null){
                if (!blackout) {
                    brightnessHidden = false;
                    cancelFadeTimer(brightnessView);
                    restartFadeTimer(brightnessView);
                } else {
                    brightnessHidden = true;
                    brightnessView.setAlpha(0);
                }
            }
            if (topLeftView != null){
                if (!blackout) {
                    topLeftHidden = false;
                    cancelFadeTimer(topLeftView);
                    restartFadeTimer(topLeftView);
                } else {
                    topLeftHidden = true;
                    topLeftView.setAlpha(0);
                }
            }
            if (topRightView != null){
                if (!blackout) {
                    topRightHidden = false;
                    cancelFadeTimer(topRightView);
                    restartFadeTimer(topRightView);
                } else {
                    topRightHidden = true;
                    topRightView.setAlpha(0);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * With waitTimeMs at 550, a move 600 ms after the down time counts as elapsed and one at 500
     * ms does not.
     */
    boolean isWaitElapsed(long startTime){
        return System.currentTimeMillis()-startTime >= waitTimeMs;
    }

    /**
     * Cases cover groups 0, 2, 3 and 4. Any other value, including 1 and the 5 used by
     * setupBrightnessBar, reloads all four bar gestures.
     */
    public void loadTopGestures(int groupType){
        switch (groupType){
            case 0:
                topSingleTapAction = prefs.getInt("Top Single Tap", 0);
                break;
            case 2:
                topSwipeDownAction = prefs.getInt("Top Swipe Down", 0);
                break;
            case 3:
                topSwipeLeftAction = prefs.getInt("Top Swipe Left", 0);
                break;
            case 4:
                topSwipeRightAction = prefs.getInt("Top Swipe Right", 0);
                break;
            default:
                topSingleTapAction = prefs.getInt("Top Single Tap", 0);
                topSwipeDownAction = prefs.getInt("Top Swipe Down", 0);
                topSwipeLeftAction = prefs.getInt("Top Swipe Left", 0);
                topSwipeRightAction = prefs.getInt("Top Swipe Right", 0);
                break;
        }
    }

    /**
     * Fires at most once per touch: the first move after the hold time marks the press as used,
     * cancels the pending long press and classifies the drag so far as an "& Wait" gesture.
     */
    void onGestureMove(MotionEvent event, View v){
        if (v == topLeftView){
            if (!topLeftLongPressed && isWaitElapsed(topLeftDownTime)){
                topLeftLongPressed = true;
                cancelLeftLongPress();
                // The direction is measured at this move, so a finger that barely moved gives
                // singleTap, which onGestureUp turns into the long-press action.
                onGestureUp(event, v, "additionalGesture");
            }
        } else if (v == topRightView && !topRightLongPressed && isWaitElapsed(topRightDownTime)){
            topRightLongPressed = true;
            cancelRightLongPress();
            onGestureUp(event, v, "additionalGesture");
        }
    }

    void restartFadeTimer(View v){
        try {
            // Does nothing unless full-screen hiding is active, so views stay visible in normal
            // use.
            if (hideGestures && v != null) fadeOutAfterDelay(v);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void restoreView(View v,int gestureAction){
        // Clearing any pending fade and setting alpha to 1 before starting a new fade gives the
        // restored view its full second of visibility.
        cancelFadeTimer(v);
        restartFadeTimer(v);
        if (gestureAction == 11) showActionToast(R.string.action11_off);
        else if (gestureAction == 67) showToastAlways(R.string.action11_off);
    }

    /**
     * Unlike toggleView this sets GONE, so the view takes no touches until its own handler shows
     * it again. applyVisibility clears these runnables with removeMessages(0) when it sets
     * visibility itself.
     */
    void hideTemporarily(final View v,int delay,int gestureAction){
        try {
            v.setVisibility(View.GONE);
            if (v == topLeftView){
                topLeftVisibilityHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (v != null) v.setVisibility(View.VISIBLE);
                            }
                        }, delay);
            } else if (v == topRightView){
                topRightVisibilityHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (v != null) v.setVisibility(View.VISIBLE);
                            }
                        }, delay);
            } else if (v == brightnessView){
                brightnessVisibilityHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (v != null) v.setVisibility(View.VISIBLE);
                            }
                        }, delay);
            }
            // The text follows the delay: 1000 keeps action12, 3000 gives action46 and 10000 gives
            // action13. For example code 64 passes 3000 and always shows the action46 text.
            int textResId = R.string.action12;
            if (delay == 3000) textResId = R.string.action46;
            else if (delay == 10000) textResId = R.string.action13;
            if (gestureAction == 12 || gestureAction == 46 || gestureAction == 13){
                showToastIfEnabled(getResources().getString(textResId));
            } else if (gestureAction == 63 || gestureAction == 64 || gestureAction == 65){
                showToast(getResources().getString(textResId));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 5, 6 and 7 reload one held gesture, 9 reloads all three, and any other value sets all three
     * codes for that corner to 0, so those gestures do nothing.
     */
    public void loadLongPressGestures(String designation,int groupType){
        switch (groupType){
            case 5:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftLongPressAction = prefs.getInt("Top Left Long Press", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightLongPressAction = prefs.getInt("Top Right Long Press", 0);
                }
                break;
            case 6:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSwipeDownWaitAction = prefs.getInt("Top Left Swipe Down & Wait", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSwipeDownWaitAction = prefs.getInt("Top Right Swipe Down & Wait", 0);
                }
                break;
            case 7:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftSwipeRightWaitAction = prefs.getInt("Top Left Swipe Right & Wait", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightSwipeLeftWaitAction = prefs.getInt("Top Right Swipe Left & Wait", 0);
                }
                break;
            case 9:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftLongPressAction = prefs.getInt("Top Left Long Press", 0);
                    topLeftSwipeDownWaitAction = prefs.getInt("Top Left Swipe Down & Wait", 0);
                    topLeftSwipeRightWaitAction = prefs.getInt("Top Left Swipe Right & Wait", 0);
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightLongPressAction = prefs.getInt("Top Right Long Press", 0);
                    topRightSwipeDownWaitAction = prefs.getInt("Top Right Swipe Down & Wait", 0);
                    topRightSwipeLeftWaitAction = prefs.getInt("Top Right Swipe Left & Wait", 0);
                }
                break;
            default:
                if (StringUtils.equals(designation, "Top Left ")){
                    topLeftLongPressAction = 0;
                    topLeftSwipeDownWaitAction = 0;
                    topLeftSwipeRightWaitAction = 0;
                } else if (StringUtils.equals(designation, "Top Right ")){
                    topRightLongPressAction = 0;
                    topRightSwipeDownWaitAction = 0;
                    topRightSwipeLeftWaitAction = 0;
                }
                break;
        }
    }

    public void setActionToastEnabled(boolean enabled){
        actionToastEnabled = enabled;
    }

    /**
     * Shows a long toast each time the permission is missing, so initViews can show it up to four
     * times: once from addProbeView and once from each setup method.
     */
    boolean checkOverlayPermission(){
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){
            Toast.makeText(this, getResources().getString(R.string.permission_overlay), Toast.LENGTH_LONG).show();
            granted = false;
        }
        return granted;
    }

    void loadSettings(){
        prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // 0 means no stored settings yet; such an install gets no conversions, only the current
        // version number.
        int savedVersionCode = prefs.getInt("versionCode", 0);
        // 이전 버전에서 저장된 설정 값 변환.
        if (savedVersionCode != 89){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("versionCode", 89);
            if (savedVersionCode != 0){
                if (savedVersionCode < 21){
                    vibrationLevel = prefs.getInt("vibrationLevel", 3);
                    // Older stored levels are doubled, for example 3 becomes 6, which makes
                    // vibrate run for 30 ms instead of 15 ms.
                    editor.putInt("vibrationLevel", vibrationLevel * 2);
                }
                // The old boolean is replaced by binding action 37, set automatic brightness, to
                // the bar's single tap.
                if (savedVersionCode < 36 && prefs.getBoolean("autoBrightness", false)){
                    editor.putInt("Top Single Tap", 37);
                    editor.remove("autoBrightness");
                }
                // For each colour and border key, the value is written when the key is missing or
                // already holds it, so afterwards these keys exist explicitly in the file.
                if (savedVersionCode < 51){
                    if (1901315132 == prefs.getInt("brightnessColor", 1901315132))
                        editor.putInt("brightnessColor", 1901315132);
                    if (1901315132 == prefs.getInt("cornerTopLeftColor", 1901315132))
                        editor.putInt("cornerTopLeftColor", 1901315132);
                    if (1901315132 == prefs.getInt("cornerTopRightColor", 1901315132))
                        editor.putInt("cornerTopRightColor", 1901315132);
                    if (1778362150 == prefs.getInt("bottomColor", 1778362150))
                        editor.putInt("bottomColor", 1778362150);
                    if (1778362150 == prefs.getInt("leftColor", 1778362150))
                        editor.putInt("leftColor", 1778362150);
                    if (1778362150 == prefs.getInt("rightColor", 1778362150))
                        editor.putInt("rightColor", 1778362150);
                    if (1778362150 == prefs.getInt("cornerBottomLeftColor", 1778362150))
                        editor.putInt("cornerBottomLeftColor", 1778362150);
                    if (1778362150 == prefs.getInt("cornerBottomRightColor", 1778362150))
                        editor.putInt("cornerBottomRightColor", 1778362150);
                    if (prefs.getInt("brightnessBorderSize", 0) == 0)
                        editor.putInt("brightnessBorderSize", 0);
                    if (prefs.getInt("cornerTopLeftBorderSize", 0) == 0)
                        editor.putInt("cornerTopLeftBorderSize", 0);
                    if (prefs.getInt("cornerTopRightBorderSize", 0) == 0)
                        editor.putInt("cornerTopRightBorderSize", 0);
                    if (prefs.getInt("bottomBorderSize", 0) == 0)
                        editor.putInt("bottomBorderSize", 0);
                    if (prefs.getInt("leftBorderSize", 0) == 0)
                        editor.putInt("leftBorderSize", 0);
                    if (prefs.getInt("rightBorderSize", 0) == 0)
                        editor.putInt("rightBorderSize", 0);
                    if (prefs.getInt("cornerBottomLeftBorderSize", 0) == 0)
                        editor.putInt("cornerBottomLeftBorderSize", 0);
                    if (prefs.getInt("cornerBottomRightBorderSize", 0) == 0)
                        editor.putInt("cornerBottomRightBorderSize", 0);
                }
            }
            // commit writes synchronously, so the reads below see the converted values.
            editor.commit();
        }
        // Default level 4 means 20 ms vibrations.
        vibrationLevel = prefs.getInt("vibrationLevel", 4);
        fullScreenHide = prefs.getBoolean("fullScreenHide", true);
        actionToastEnabled = prefs.getBoolean("actionToast", false);
        // Default wait level 10 gives 550 ms, with a 700 ms long press.
        setWaitTimeLevel(prefs.getInt("waitTimeLevel", 10));
        loadDisabledApps();
        loadBrightnessGesture();
    }

    void toggleAutoBrightness(int gestureAction){
        if (canWriteSettings()){
            // A missing mode setting is read as automatic, which the toggle then switches to
            // manual.
            int mode = Settings.System.getInt(getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            } else {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
            // The toast names the new mode: if the mode was automatic, it shows the manual text.
            int textResId = R.string.brightness_auto;
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) textResId = R.string.brightness_manual;
            if (gestureAction == 48) showActionToast(textResId);
            else if (gestureAction == 49) showToastAlways(textResId);
        } else {
            showResourceToast(R.string.permission_brightness,Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData( Uri.parse("package:"+getPackageName())));
        }
    }

    /**
     * If a long press or wait gesture already fired during this touch, the release only clears the
     * flag. Otherwise the pending long press is cancelled and the release is classified as a tap
     * or swipe.
     */
    void onTapRelease(MotionEvent event, View v){
        if (v == topLeftView){
            if (topLeftLongPressed){
                topLeftLongPressed = false;
            } else {
                cancelLeftLongPress();
                onGestureUp(event, v, "defaultGesture");
            }
        } else if (v == topRightView){
            if (topRightLongPressed){
                topRightLongPressed = false;
            } else {
                cancelRightLongPress();
                onGestureUp(event, v, "defaultGesture");
            }
        }
    }

    /**
     * A cancelled touch fires nothing and resets the flag, so the next touch starts clean.
     */
    void onGestureCancel(View v){
        if (v == topLeftView){
            topLeftLongPressed = false;
            cancelLeftLongPress();
        } else if (v == topRightView){
            topRightLongPressed = false;
            cancelRightLongPress();
        }
    }

    /**
     * Alpha 0 instead of GONE keeps the view touchable, so toggleView can restore it with the same
     * gesture.
     */
    void hideViewAction(View v,int gestureAction){
        v.setAlpha(0);
        if (gestureAction == 11) showActionToast(R.string.action11_on);
        else if (gestureAction == 67) showToastAlways(R.string.action11_on);
    }

    void launchSavedApp(String gestureType){
        // Keys are built from the gesture key, such as "Top Right Long Press PackageName". If no
        // package is saved, nothing launches; a missing activity name uses the launcher default.
        String packageName = prefs.getString(gestureType + " PackageName", null);
        String activityName = prefs.getString(gestureType + " ActivityName", null);
        if (packageName != null) launchApp(packageName, activityName);
    }

    /**
     * Works on the music stream. Example with a maximum of 15: "plus" at 13 raises it and shows
     * 14; at 14 it raises to 15 and shows the maximum message; at 15 it only shows that message.
     */
    void adjustVolume(String type,int gestureAction){
        try {
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (StringUtils.equals(type, "plus")){
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The level in the toast is computed before the change as the current level plus
                // one, not read back afterwards.
                if (streamVolume < streamMaxVolume - 1){
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    String messageText = getResources().getString(R.string.action21);
                    if (gestureAction == 21) showToastIfEnabled(messageText + " : " + (streamVolume + 1));
                    else showToast(messageText + " : " + (streamVolume + 1));
                } else {
                    if (streamVolume == streamMaxVolume - 1){
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                    }
                    showResourceToast(R.string.volume_max,Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(type, "minus")){
                // Mirror of "plus": at 2 it lowers and shows 1, at 1 it lowers to 0 and shows the
                // minimum message, and at 0 it only shows that message.
                if (streamVolume > 1){
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    String messageText = getResources().getString(R.string.action22);
                    if (gestureAction == 22) showToastIfEnabled(messageText + " : " + (streamVolume - 1));
                    else showToast(messageText + " : " + (streamVolume - 1));
                } else {
                    if (streamVolume == 1){
                        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                AudioManager.ADJUST_LOWER, AudioManager.FLAG_PLAY_SOUND);
                    }
                    showResourceToast(R.string.volume_min,Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(type, "max")){
                int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // "max" and "min" jump straight to the limit in one call; 28/29 toast only when
                // action toasts are enabled, while 50/51 always do.
                if (streamVolume < streamMaxVolume){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamMaxVolume, AudioManager.FLAG_PLAY_SOUND);
                    if (gestureAction == 28) showActionToast(R.string.volume_max);
                    else showToastAlways(R.string.volume_max);
                } else {
                    showResourceToast(R.string.volume_max,Toast.LENGTH_SHORT);
                }
            } else if (StringUtils.equals(type, "min")){
                if (streamVolume > 0){
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
                    if (gestureAction == 29) showActionToast(R.string.volume_min);
                    else showToastAlways(R.string.volume_min);
                } else {
                    showResourceToast(R.string.volume_min,Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setSoftwareBrightnessLevel(boolean enabled){
        softwareBrightnessLevel = enabled;
        // Turning the extended range off also removes any dimming overlay left from negative
        // values.
        if (!enabled) removeDimOverlay();
    }

    public void loadDisabledApps(){
        // Defaults to the empty string, which makes onAccessibilityEvent skip its work entirely.
        disabledAppPackages = prefs.getString("disableApplication", "");
    }

    void setBrightnessFromTouch(int x){
        // The finger is clamped to the bar's width first, so dragging beyond either end gives the
        // end values.
        if (x < 0) x = 0;
        else if (x > brightnessParams.width) x = brightnessParams.width;
        // Integer maths on a 400 px bar: at x 200 the extended range gives 71000 / 400 - 100 = 77,
        // the normal one 127. At x 0 the extended range gives -100, which setBrightness turns into
        // dimming.
        int brightness = softwareBrightnessLevel
                ? x * 355 / brightnessParams.width - 100
                : x * 255 / brightnessParams.width;
        try {
            setBrightness(brightness);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * v must not be null, since setAlpha runs outside the try. Setting alpha to 1 shows the view
     * even when no fade was pending.
     */
    void cancelFadeTimer(View v){
        try {
            if (v == brightnessView) brightnessFadeHandler.removeMessages(0);
            else if (v == topLeftView) topLeftFadeHandler.removeMessages(0);
            else if (v == topRightView) topRightFadeHandler.removeMessages(0);
        } catch (Exception e){
            e.printStackTrace();
        }
        v.setAlpha(1);
    }

    void openSavedUri(String gestureType){
        // Key is the gesture key plus " URI"; no saved value means nothing happens.
        String uri = prefs.getString(gestureType + " URI", null);
        if (uri != null){
            try {
                openUri(uri);
            } catch (SecurityException e){
                e.printStackTrace();
                showResourceToast(R.string.permission_call,Toast.LENGTH_LONG);
                startActivity(new Intent()
                        .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.fromParts("package", getPackageName(), null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Only the bar, under designation "Top ", has an adjustable height here; the value is in
     * pixels.
     */
    public void setTopHeight(String designation,int height){
        if (StringUtils.equals(designation, "Top ") && brightnessView != null){
            brightnessParams.height = height;
            windowManager.updateViewLayout(brightnessView, brightnessParams);
        }
    }

    public void loadBrightnessGesture(){
        brightnessGesture = prefs.getBoolean("brightnessGesture", true);
    }

    // 음수 값은 검은 오버레이로 추가 감광.
    void setBrightness(int brightness){
        // Zero or above removes any dim overlay and writes the value as the system brightness.
        if (brightness >= 0){
            try {
                removeDimOverlay();
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // At -100 the alpha is 0.7; at -50 it is 0.35. The system brightness is then set to 0,
            // so the overlay darkens the screen beyond the lowest system level.
            setDimAlpha(brightness);
            addDimOverlay();
            brightness = 0;
        }
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Sets alpha to 0 after one second. The runnable is posted on the view's own fade handler so
     * cancelFadeTimer can clear it; the null check covers a view removed during the delay.
     */
    void fadeOutAfterDelay(View v){
        if (v == brightnessView){
            brightnessFadeHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (brightnessView != null) brightnessView.setAlpha(0);
                        }
                    }, 1000);
        } else if (v == topLeftView){
            topLeftFadeHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (topLeftView != null) topLeftView.setAlpha(0);
                        }
                    }, 1000);
        } else if (v == topRightView){
            topRightFadeHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (topRightView != null) topRightView.setAlpha(0);
                        }
                    }, 1000);
        }
    }

    void openUri(String uri){
        Intent intent = null;
        try {
            // parseUri turns the stored text, which may be an intent URI or a plain URI, into an
            // Intent to start.
            intent = Intent.parseUri(uri, 0);
            startActivity(intent);
            showActionResult(R.string.action15);
        } catch (AndroidRuntimeException e){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            showActionResult(R.string.action15);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * width is a percentage of the current screen width; 40 on a 1080 px wide screen gives 432 px.
     */
    public void setTopWidth(String designation,int width){
        if (StringUtils.equals(designation, "Top ") && brightnessView != null) {
            brightnessParams.width = getScreenWidth() * width / 100;
            windowManager.updateViewLayout(brightnessView, brightnessParams);
        }
    }

    /**
     * Stores the dimensions in upright terms whatever the current orientation, swapping width and
     * height when the device is in landscape.
     */
    void initDisplayMetrics(){
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        portrait = isPortrait();
        if (portrait){
            portraitWidth = metrics.widthPixels;
            portraitHeight = metrics.heightPixels;
        } else {
            portraitWidth = metrics.heightPixels;
            portraitHeight = metrics.widthPixels;
        }
    }

    void setDimAlpha(int brightness){
        // Negative brightness maps linearly to alpha at 0.007 per step, capped at 0.7.
        float alpha = brightness * -0.007f;
        if (alpha > 0.7f) alpha = 0.7f;
        dimView.setAlpha(alpha);
    }

    public void setTopY(String designation,int y){
        if (StringUtils.equals(designation, "Top ") && brightnessView != null) {
            brightnessParams.y = y;
            windowManager.updateViewLayout(brightnessView, brightnessParams);
        }
    }

    /**
     * The receiver is unregistered in onDestroy; registration failures are only printed.
     */
    void registerCloseDialogReceiver(){
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(closeDialogReceiver, filter);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public void showActionToast(int textResId){
        if (actionToastEnabled) showResourceToast(textResId,Toast.LENGTH_SHORT);
    }

    /**
     * The bar is centred horizontally, so x is an offset from the centre: 50 gives 0, and 75 on a
     * 1080 px screen gives 270 px to the right.
     */
    public void setTopX(String designation,int x){
        if (StringUtils.equals(designation, "Top ") && brightnessView != null) {
            brightnessParams.x = getScreenWidth() * (x - 50) / 100;
            windowManager.updateViewLayout(brightnessView, brightnessParams);
        }
    }

    /**
     * The probe goes first so layout changes are tracked; GestureService is started last, after
     * the views, and is stopped again in onDestroy.
     */
    public void initViews(){
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        addProbeView();
        setupBrightnessBar();
        setupTopLeftCorner();
        setupTopRightCorner();
        appContext.startService(new Intent(appContext, GestureService.class));
    }

    void showToastAlways(int textResId){
        showResourceToast(textResId,Toast.LENGTH_SHORT);
    }

    /**
     * Corners are squares, so one size sets both sides; a missing view is skipped.
     */
    public void setCornerSize(String designation,int size){
        if (StringUtils.equals(designation, "Top Left ")) {
            if (topLeftView != null) {
                topLeftParams.height = size;
                topLeftParams.width = size;
                windowManager.updateViewLayout(topLeftView, topLeftParams);
            }
        } else if (StringUtils.equals(designation, "Top Right ") && topRightView != null) {
            topRightParams.height = size;
            topRightParams.width = size;
            windowManager.updateViewLayout(topRightView, topRightParams);
        }
    }

    /**
     * Added once, since the null check stops a second probe. Zero width, non-focusable and
     * non-touch-modal flags keep it out of the way of input, while its full-height layout reports
     * the space the window manager gives it.
     */
    public void addProbeView(){
        if (checkOverlayPermission()){
            if (probeView == null){
                probeView = new View(this);
                probeView.addOnLayoutChangeListener(this);
                WindowManager.LayoutParams probeParams = new WindowManager.LayoutParams(
                        0,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
                probeParams.gravity = Gravity.START | Gravity.TOP;
                windowManager.addView(probeView, probeParams);
            }
        }
    }
    
    /**
     * Handles two things on each probe layout: a change of orientation, which re-sizes the bar and
     * GestureService's bars, and a change of full-screen state, which starts or ends the fading.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (portrait != isPortrait()){
            // Flipping the stored flag before reading the dimensions makes getScreenWidth and
            // getScreenHeight return values for the new orientation.
            portrait = !portrait;
            int height = getScreenHeight();
            int width = getScreenWidth();
            try {
                if (brightnessView != null){
                    // Width and offset are recomputed from the stored percentages with the same
                    // defaults as setupBrightnessBar, since the pixel values depend on the screen
                    // width.
                    brightnessParams.width = prefs.getInt("brightnessWidth",40) * width / 100;
                    brightnessParams.x = (prefs.getInt("brightnessPositionX",50)-50) * width / 100;
                    windowManager.updateViewLayout(brightnessView, brightnessParams);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            try {
                if (GestureService.serviceContext != null)
                    ((GestureService)GestureService.serviceContext).updateBarLayouts(height,width);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        if (probeView != null) {
            // Compared against the full screen height in the current orientation; the probe is at
            // least that tall only when nothing else takes space at the top of the screen.
            topBarFullHeight = probeView.getHeight() >= getScreenHeight();
            updateHideGestures();
            // softwareDimOn records whether the hidden state has been applied. Each branch runs
            // once per transition and then flips the flag. Views hidden by a toggle action
            // (*Hidden) are left as they are.
            if (!hideGestures && softwareDimOn){
                // Leaving full screen: each visible view is shown at full alpha with its pending
                // fade cleared.
                if (brightnessView != null){
                    if (!brightnessHidden) cancelFadeTimer(brightnessView);
                }
                if (topLeftView != null){
                    if (!topLeftHidden) cancelFadeTimer(topLeftView);
                }
                if (topRightView != null){
                    if (!topRightHidden) cancelFadeTimer(topRightView);
                }
                toggleSoftwareDim();
            } else if (hideGestures && !softwareDimOn){
                // Entering full screen: each visible view is faded after one second.
                if (brightnessView != null){
                    if (!brightnessHidden) fadeOutAfterDelay(brightnessView);
                }
                if (topLeftView != null){
                    if (!topLeftHidden) fadeOutAfterDelay(topLeftView);
                }
                if (topRightView != null){
                    if (!topRightHidden) fadeOutAfterDelay(topRightView);
                }
                toggleSoftwareDim();
            }
        }
    }
    
    /**
     * Runs only with overlay permission. If the preference is on and no bar exists, it builds one;
     * if the preference is off, it removes the bar. If the preference is on and the bar already
     * exists, nothing changes.
     */
    public void setupBrightnessBar(){
        if (checkOverlayPermission()){
            boolean barStart = prefs.getBoolean("brightnessStart", false);
            if (barStart && brightnessView == null) {
                // 5 is not a case in loadTopGestures, so all four bar gestures load.
                loadTopGestures(5);
                brightnessView = new View(this);
                brightnessView.setOnTouchListener(brightnessTouchListener);
                applyBackground("Top ",
                        prefs.getInt("brightnessColor", Color.WHITE),
                        prefs.getInt("brightnessBorderColor", Color.BLACK),
                        prefs.getInt("brightnessBorderSize", 2)
                );
                hideIfPaused(brightnessView);
                int screenWidth = getScreenWidth();
                brightnessParams = createOverlayParams();
                brightnessParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                brightnessParams.height = prefs.getInt("brightnessHeight", 60);
                brightnessParams.width = prefs.getInt("brightnessWidth", 40) * screenWidth / 100;
                brightnessParams.y = prefs.getInt("brightnessPositionY", 0);
                brightnessParams.x = screenWidth * (prefs.getInt("brightnessPositionX", 50) - 50) / 100;
                // The view is added to the window 500 ms later. If removeBrightnessBar ran in the
                // meantime, the field is null and the runnable skips adding.
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (brightnessView != null) {
                                    windowManager.addView(brightnessView, brightnessParams);
                                    restartFadeTimer(brightnessView);
                                }
                            }
                        }, 500);

                // Forced off first so releases before Lollipop, which get no dimView, never take
                // the negative branch of setBrightness.
                softwareBrightnessLevel = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    softwareBrightnessLevel = prefs.getBoolean("brightnessSoftwareLevel", false);
                    dimView = new View(this);
                    dimView.setBackgroundColor(getResources().getColor(R.color.black));
                    dimView.setAlpha(0f);
                    // A full-screen, non-focusable, non-touch-modal overlay laid out over the
                    // whole screen, which addDimOverlay attaches only when brightness goes
                    // negative.
                    dimParams = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                                    | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            PixelFormat.TRANSLUCENT);
                    dimParams.gravity = Gravity.START | Gravity.TOP;
                }
            } else if (!barStart){
                removeBrightnessBar();
            }
        }
    }
    
    /**
     * Same pattern as setupBrightnessBar: build the view when enabled and missing, remove it when
     * disabled. Groups 4 and 9 load every gesture for this corner.
     */
    public void setupTopLeftCorner(){
        if (checkOverlayPermission()){
            boolean barStart = prefs.getBoolean("cornerTopLeftStart",false);
            if (barStart && topLeftView == null) {
                loadGestureSettings("Top Left ",4);
                loadLongPressGestures("Top Left ",9);
                topLeftView = new View(this);
                topLeftView.setOnTouchListener(cornerTouchListener);
                applyBackground("Top Left ",
                        prefs.getInt("cornerTopLeftColor", Color.WHITE),
                        prefs.getInt("cornerTopLeftBorderColor", Color.BLACK),
                        prefs.getInt("cornerTopLeftBorderSize", 2)
                );
                hideIfPaused(topLeftView);
                int size = prefs.getInt("cornerTopLeftSize",60);
                topLeftParams = createOverlayParams();
                // Pinned to the top-left; the corner is a square of the saved size, 60 px by
                // default.
                topLeftParams.gravity = Gravity.START | Gravity.TOP;
                topLeftParams.height = size;
                topLeftParams.width = size;
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (topLeftView != null) {
                                    windowManager.addView(topLeftView, topLeftParams);
                                    restartFadeTimer(topLeftView);
                                }
                            }
                        }, 500);
            } else if (!barStart){
                removeTopLeftCorner();
            }
        }
    }

    /**
     * Mirror of setupTopLeftCorner for the top-right corner, with END gravity and the right-corner
     * preference keys.
     */
    public void setupTopRightCorner(){
        if (checkOverlayPermission()){
            boolean barStart = prefs.getBoolean("cornerTopRightStart",false);
            if (barStart && topRightView == null) {
                loadGestureSettings("Top Right ",4);
                loadLongPressGestures("Top Right ",9);
                topRightView = new View(this);
                topRightView.setOnTouchListener(cornerTouchListener);
                applyBackground("Top Right ",
                        prefs.getInt("cornerTopRightColor", Color.WHITE),
                        prefs.getInt("cornerTopRightBorderColor", Color.BLACK),
                        prefs.getInt("cornerTopRightBorderSize", 2)
                );
                hideIfPaused(topRightView);
                int size = prefs.getInt("cornerTopRightSize",60);
                topRightParams = createOverlayParams();
                topRightParams.gravity = Gravity.END | Gravity.TOP;
                topRightParams.height = size;
                topRightParams.width = size;
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (topRightView != null) {
                                    windowManager.addView(topRightView, topRightParams);
                                    restartFadeTimer(topRightView);
                                }
                            }
                        }, 500);
            } else if (!barStart){
                removeTopRightCorner();
            }
        }
    }
    
    void toggleAutoRotate(int gestureAction){
        try {
            // 1 turns auto-rotate on; it changes to 0 only when the current setting reads as on. A
            // missing setting reads as off.
            int setting = 1;
            if (canWriteSettings()){
                boolean autoRotateOn = Settings.System.getInt(
                        getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                int textResId;
                if (autoRotateOn){
                    textResId = R.string.action23_off;
                    setting = 0;
                } else {
                    textResId = R.string.action23_on;
                }
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, setting);
                if (gestureAction == 23) showActionToast(textResId);
                else if (gestureAction == 42) showToastAlways(textResId);
                else if (gestureAction == 57) {
                    // Code 57 also passes the new setting to ControlCenterService so its rotation
                    // icon matches.
                    showActionToast(textResId);
                    ((ControlCenterService)ControlCenterService.appContext).setRotationIcon(setting);
                }
            } else{
                showResourceToast(R.string.permission_rotate,Toast.LENGTH_LONG);
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .setData( Uri.parse("package:"+getPackageName())));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * The finally block clears the field even if removeView throws, so setupTopLeftCorner can
     * build a new view later.
     */
    void removeTopLeftCorner(){
        if (topLeftView != null) {
            try {
                windowManager.removeView(topLeftView);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                topLeftView = null;
            }
        }
    }

    /**
     * The notification both pauses the bars and is the only way shown here to end the pause,
     * through its broadcast or cancelPauseNotification.
     */
    void pauseService(int gestureAction){
        showPauseNotification(gestureAction);
        // The tile is marked inactive even if the notification failed inside
        // showPauseNotification.
        requestTileInactive();
    }
    
    void removeTopRightCorner(){
        if (topRightView != null) {
            try {
                windowManager.removeView(topRightView);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                topRightView = null;
            }
        }
    }

    /**
     * Also removes the dim overlay, since it can only be controlled from the bar.
     */
    void removeBrightnessBar(){
        if (brightnessView != null) {
            try {
                windowManager.removeView(brightnessView);
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                brightnessView = null;
            }
        }
        removeDimOverlay();
    }

    /**
     * GONE marks the bars as paused; any other value ends the pause. applyVisibility then decides
     * which views actually change.
     */
    public void setBarVisibility(int visibility){
        if (visibility == View.GONE){
            notificationShown = true;
        } else{
            notificationShown = false;
        }
        applyVisibility(visibility);
    }
    
    WindowManager.LayoutParams createOverlayParams(){
        // The WRAP_CONTENT sizes are placeholders that every setup method overwrites.
        // FLAG_LAYOUT_IN_SCREEN lets the y offset count from the top of the screen.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }
    
    /**
     * Outside a disabled app, or while paused, all three views change. In a disabled app the
     * per-view "disable…" preferences pick the views: hiding affects those set to true, and
     * showing affects only those set to false.
     */
    void applyVisibility(int visibility){
        boolean brightnessViewEnabled = true;
        boolean topLeftViewEnabled = true;
        boolean topRightViewEnabled = true;
        if (!notificationShown && inDisabledApp){
            brightnessViewEnabled = prefs.getBoolean("disableBrightnessBar",true);
            topLeftViewEnabled = prefs.getBoolean("disableTopLCorner",true);
            topRightViewEnabled = prefs.getBoolean("disableTopRCorner",true);
            // Example: resuming from a pause inside a disabled app whose bar preference is true
            // leaves the bar hidden, while a corner whose preference is false is shown again.
            if (visibility == View.VISIBLE){
                brightnessViewEnabled = !brightnessViewEnabled;
                topLeftViewEnabled = !topLeftViewEnabled;
                topRightViewEnabled = !topRightViewEnabled;
            }
        }
        
        if (brightnessView != null && brightnessViewEnabled) {
            // Clears any pending delayed reshow from hideTemporarily, so it cannot undo the
            // visibility set here.
            brightnessVisibilityHandler.removeMessages(0);
            brightnessView.setVisibility(visibility);
        }
        if (topLeftView != null && topLeftViewEnabled) {
            topLeftVisibilityHandler.removeMessages(0);
            topLeftView.setVisibility(visibility);
        }
        if (topRightView != null && topRightViewEnabled) {
            topRightVisibilityHandler.removeMessages(0);
            topRightView.setVisibility(visibility);
        }
        
        ((GestureService)GestureService.serviceContext).setBarsVisibility(visibility);
    }
    
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {
            // Only window-state changes count, and only when a disabled list exists.
            if (disabledAppPackages.length() > 0 && event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED){
                String packageName = event.getPackageName().toString();
                // Events from the same package as last time, and from one fixed package that is
                // always ignored, are only logged.
                if (!StringUtils.equals(lastPackageName, packageName) && !StringUtils.equals(packageName, "com.google.android.gms")){
                    String className= event.getClassName().toString();
                    EventLogger.logEvent(logTag, "패키지 : " + packageName + " / 클래스 : " + className);
                    // Windows whose class is a widget, a view, the soft keyboard window or a
                    // system UI dialog are popups over an app, so they neither switch visibility
                    // nor update lastPackageName.
                    if (!StringUtils.contains(className, "android.widget.") && !StringUtils.contains(className, "android.view.")
                            && !StringUtils.equals(className, "android.inputmethodservice.SoftInputWindow") && 
                            !(StringUtils.equals(className, "android.app.Dialog") && StringUtils.equals(packageName, "com.android.systemui"))){
                        // With a list of "com.example.one,com.example.two," the search text is
                        // ",com.example.one,com.example.two," and ",com.example.two," is found.
                        // Visibility changes only on entering or leaving a disabled app.
                        if (StringUtils.contains("," + disabledAppPackages, "," + packageName + ",")){
                            if (!inDisabledApp) setForegroundState(View.GONE);
                        } else {
                            if (inDisabledApp) setForegroundState(View.VISIBLE);
                        }
                        lastPackageName = packageName;
                    }
                } else{
                    EventLogger.logEvent(logTag, "패키지 : " + packageName);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * Order matters: appContext is set before the tile request that passes it, prefs before
     * anything reads settings, and windowManager and screen sizes before initViews adds the views.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        requestTileActive();
        loadSettings();
        initDisplayMetrics();
        registerCloseDialogReceiver();
        initViews();
    }

    /**
     * Undoes onCreate: the receiver, tile, pause notification, torch, GestureService and every
     * overlay. windowManager and appContext are cleared last because the removals above still use
     * them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(closeDialogReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        try {
            requestTileInactive();
            if (notificationShown){
                NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(24758364);
                notificationShown = false;
            }
            // Either handle being set means the torch is on, so both the notification and the
            // light are turned off.
            if (cameraManager != null || camera != null){
                cancelTorchNotification();
                turnOffFlashlight();
            }
            stopService(new Intent(appContext, GestureService.class));
            removeBrightnessBar();
            removeTopLeftCorner();
            removeTopRightCorner();
            if (probeView != null){
                try {
                    windowManager.removeView(probeView);
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    probeView = null;
                }
            }
            windowManager = null;
            appContext = null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
    
    /**
     * Pause and resume share id 24758364 with cancelPauseNotification and onDestroy, so all of them
     * must keep the same number. The bars are hidden only after notify succeeds.
     */
    void showPauseNotification(int gestureAction){
        try {
            // 노티피케이션을 클릭 시 실행될 리시버 등록.
            int id = 24758364;
            // The id travels in the broadcast so whatever receives the tap knows which
            // notification to cancel.
            Intent cancelIntent = new Intent("com.app.skillist.gesturebar.pause");
            cancelIntent.putExtra("id",id);
            PendingIntent cancelPendIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_skylight_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.notification_message_pause_title))
                    .setContentText(getResources().getString(R.string.notification_message_pause_message))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setDefaults(32)
                    .setOngoing(true)
                    .setContentIntent(cancelPendIntent);

            // setColor exists from Lollipop on, so older releases keep the default colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setColor(0xFFFFA726);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
            // Runs only after notify succeeds, so a failed notification never leaves the bars
            // hidden without a way to resume.
            setBarVisibility(View.GONE);
            // Code 27 toasts only when action toasts are enabled; 62 always does.
            if (gestureAction == 27) showToastIfEnabled(getResources().getString(R.string.action27));
            else if (gestureAction == 62) {
                showToast(getResources().getString(R.string.action27));
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only inDisabledApp is recorded while paused; the next applyVisibility call after the pause
     * uses it to decide which views come back.
     */
    public void setForegroundState(int visibility){
        if (visibility == View.GONE) inDisabledApp = true;
        else inDisabledApp = false;
        if (!notificationShown) applyVisibility(visibility);
    }

    /**
     * Blackout is handled by applyBlackout for the local views and by GestureService for its
     * bars.
     */
    void toggleBlackout(int gestureAction){
        // The state is static and is only changed here, so each call alternates between blackout
        // on and off.
        blackoutOn = !blackoutOn;
        applyBlackout(blackoutOn,gestureAction);
        ((GestureService)GestureService.serviceContext).setBarsHidden(blackoutOn);
    }
    
    void setAutoBrightness(){
        // Only forces automatic mode, unlike toggleAutoBrightness; without permission it sends the
        // user to the write-settings page.
        if (canWriteSettings()) {
            Settings.System.putInt(
                    getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            showActionToast(R.string.brightness_auto);
        } else{
            showResourceToast(R.string.permission_brightness,Toast.LENGTH_LONG);
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setData( Uri.parse("package:"+getPackageName())));
        }
    }

    void showActionResult(int textResId){
        // Within the home-key window the countdown replaces the result toast; -1 asks for no toast
        // outside that window.
        if (homeKeyDeadline > System.currentTimeMillis()) {
            showCountdown();
        } else if (textResId != -1) showActionToast(textResId);
    }
    
    void addDimOverlay(){
        // Adding a view that is already attached throws, so the flag keeps repeated negative
        // slider values from adding dimView again.
        if (!dimShown){
            windowManager.addView(dimView, dimParams);
            dimShown = true;
        }
    }
    
    void removeDimOverlay(){
        try {
            if (dimShown){
                // The flag is cleared before removeView, so a failed removal still leaves it false
                // and a later add is not blocked.
                dimShown = false;
                windowManager.removeView(dimView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void toggleWifi(int gestureAction){
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            boolean enable;
            // The new state is the opposite of the current one; 53 also passes it to
            // ControlCenterService to update its Wi-Fi icon.
            if (!wifiManager.isWifiEnabled()) enable = true;
            else enable = false;
            wifiManager.setWifiEnabled(enable);
            int textResId = R.string.action16_off;
            if (enable) textResId = R.string.action16_on;
            if (gestureAction == 16) showActionToast(textResId);
            else if (gestureAction == 38) showToastAlways(textResId);
            else if (gestureAction == 53) {
                showActionToast(textResId);
                ((ControlCenterService)ControlCenterService.appContext).setWifiIcon(enable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void toggleBluetooth(int gestureAction){
        try {
            int textResId = R.string.action17_on;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // The state is read before the change, so the icon for 54 gets !enabled, the state
            // just requested.
            boolean enabled = adapter.isEnabled();
            if (enabled){
                adapter.disable();
                textResId = R.string.action17_off;
            } else {
                adapter.enable();
            }
            if (gestureAction == 17) showActionToast(textResId);
            else if (gestureAction == 39) showToastAlways(textResId);
            else if (gestureAction == 54) {
                showActionToast(textResId);
                ((ControlCenterService)ControlCenterService.appContext).setBluetoothIcon(!enabled);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void toggleAutoSync(int gestureAction){
        try {
            boolean enable;
            // Flips the device-wide auto-sync setting; 55 also updates ControlCenterService's sync
            // icon.
            if (!ContentResolver.getMasterSyncAutomatically()) enable = true;
            else enable = false;
            ContentResolver.setMasterSyncAutomatically(enable);
            int textResId = R.string.action18_off;
            if (enable) textResId = R.string.action18_on;
            if (gestureAction == 18) showActionToast(textResId);
            else if (gestureAction == 40) showToastAlways(textResId);
            else if (gestureAction == 55) {
                showActionToast(textResId);
                ((ControlCenterService)ControlCenterService.appContext).setSyncIcon(enable);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void toggleRingerMode(int gestureAction){
        try {
            // From Marshmallow on, changing the ringer mode needs notification policy access;
            // without it the policy access settings open and the mode is left alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                try {
                    if (!notificationManager.isNotificationPolicyAccessGranted()){
                        showResourceToast(R.string.permission_disturb,Toast.LENGTH_LONG);
                        startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            int textResId = R.string.action19_ring;
            // Silent and vibrate both go to normal with the ring text; normal goes to vibrate. Any
            // other mode keeps the ring text and is left unchanged.
            switch (audioManager.getRingerMode()){
                case AudioManager.RINGER_MODE_SILENT:
                case AudioManager.RINGER_MODE_VIBRATE:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                    textResId = R.string.action19_vib;
                    break;
                default:
                    break;
            }
            if (gestureAction == 19) showActionToast(textResId);
            else if (gestureAction == 41) showToastAlways(textResId);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void cancelLeftLongPress(){
        try {
            // Runnables posted with postDelayed are messages with what 0, so removeMessages(0)
            // also removes a pending long-press runnable on this handler.
            topLeftLongPressHandler.removeMessages(0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void cancelRightLongPress(){
        try {
            topRightLongPressHandler.removeMessages(0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    void cancelBrightnessLongPress(){
        try {
            brightnessLongPressHandler.removeMessages(0);
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * alpha is 0 or 1 from setFullScreenHide; views hidden by a toggle are skipped so they stay
     * invisible.
     */
    void setAlphaAll(int alpha){
        if (brightnessView != null && !brightnessHidden) brightnessView.setAlpha(alpha);
        if (topLeftView != null && !topLeftHidden) topLeftView.setAlpha(alpha);
        if (topRightView != null && !topRightHidden) topRightView.setAlpha(alpha);
    }

    public void vibrate(){
        if (vibrationLevel > 0){
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            // Length is the level times 5 ms: level 4 gives 20 ms and level 6 gives 30 ms.
            v.vibrate(vibrationLevel*5);
        }
    }
    public void setVibrationLevel(int vibrationLevel) {
        GestureAccessibilityService.vibrationLevel = vibrationLevel;
    }
    
    void toggleRecents(){
        performGlobalAction(GLOBAL_ACTION_RECENTS);
        // The second recents action runs 300 ms after the first, giving the recents screen time to
        // open before it is pressed again.
        new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {performGlobalAction(GLOBAL_ACTION_RECENTS);
                    }
                }, 300);
    }
    
    void dispatchMediaKey(int code){
        try {
            // The down event is dated 1 ms in the past and the up event 1 ms after it, so both
            // form one ordered key press.
            long eventTime = SystemClock.uptimeMillis()-1;
            KeyEvent event = new KeyEvent(eventTime, 
                    eventTime,
                    KeyEvent.ACTION_DOWN,
                    code,
                    0);
            audioManager.dispatchMediaKeyEvent(event);

            event = new KeyEvent(eventTime + 1,
                    eventTime + 1,
                    KeyEvent.ACTION_UP,
                    code,
                    0);
            audioManager.dispatchMediaKeyEvent(event);
            
            if (code == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) showActionToast(R.string.action30);
            else if (code == KeyEvent.KEYCODE_MEDIA_STOP) showActionToast(R.string.action31);
            else if (code == KeyEvent.KEYCODE_MEDIA_PREVIOUS) showActionToast(R.string.action32);
            else if (code == KeyEvent.KEYCODE_MEDIA_NEXT) showActionToast(R.string.action33);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Clears the handle after switching off, because a non-null handle is how toggleFlashlight and
     * onDestroy decide the torch is on.
     */
    public void turnOffFlashlight(){
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cameraManager.setTorchMode(torchCameraId, false);
                cameraManager = null;
            } else {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    void toggleFlashlight(int gestureAction){
        try {
            if (checkCameraPermission()) {
                int textResId = R.string.action9_off;
                // On Marshmallow and later the torch API toggles the first camera without opening
                // it; before that the camera is opened in torch mode and kept open until
                // turnOffFlashlight.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (cameraManager != null && torchCameraId != null) {
                        cancelTorchNotification();
                        turnOffFlashlight();
                    } else {
                        cameraManager = (CameraManager) 
                                appContext.getSystemService(Context.CAMERA_SERVICE);
                        torchCameraId = cameraManager.getCameraIdList()[0];
                        // The notification is posted before the light comes on, so the user always
                        // has an ongoing notice while the torch is lit.
                        showTorchNotification();
                        cameraManager.setTorchMode(torchCameraId, true);
                        textResId = R.string.action9_on;
                    }
                } else if (camera == null) {
                    camera = Camera.open();
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    camera.startPreview();
                    showTorchNotification();
                    textResId = R.string.action9_on;
                } else {
                    cancelTorchNotification();
                    turnOffFlashlight();
                }
                if (gestureAction == 9) showActionToast(textResId);
                else if (gestureAction == 43) showToastAlways(textResId);
            } 
        } catch (Exception e){
            e.printStackTrace();
            // The failure toast follows the action-toast setting, even for code 43.
            showActionToast(R.string.action9_fail);
        }
    }

    void showTorchNotification(){
        try {
            // Fixed id shared with cancelTorchNotification; tapping the notification sends the
            // "flash" broadcast with that id.
            int id = 487215;
            Intent notiIntent = new Intent("com.app.skillist.gesturebar.flash");
            notiIntent.putExtra("id",id);
            PendingIntent notiPendIntent = PendingIntent.getBroadcast(
                    this, 0, notiIntent, 0);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_skylight_notification_flash)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(getResources().getString(R.string.notification_message_torch_title))
                    .setContentText(getResources().getString(R.string.notification_message_torch_message))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setContentIntent(notiPendIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) builder.setColor(0xFFFFA726);
            NotificationManager notificationManager = (NotificationManager) 
                    getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    void cancelTorchNotification(){
        NotificationManager notificationManager = (NotificationManager) 
                getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(487215);
    }

    /**
     * Short toast that ignores the action-toast setting; callers use it for the codes that always
     * report.
     */
    void showToast(String text){
        showToastWithDuration(text,Toast.LENGTH_SHORT);
    }
    void showToastWithDuration(String text,int duration){
        try {
            // Cancelling the previous toast first means only the newest message is on screen.
            // Toasts use appContext, so they work only while the service is running.
            if (toast != null) toast.cancel();
            toast = Toast.makeText(appContext, text, duration);
            toast.show();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
