/*
 * Shows a full-screen overlay window with two pages of ten slots each, one for apps and one for
 * contacts, and stops itself on screen-off, home or recents, an incoming ring, a key event or a
 * tap. onCreate registers listeners, loads the saved mode from preferences, builds the animations,
 * creates the view, then adds it to the WindowManager and fills the slots. Slots are stored as
 * preference strings keyed by slot index, where the literal "null" marks an empty slot. dismiss
 * stops the service, and onDestroy saves the mode and removes the window and listeners.
 */
package com.app.skillist.gesturebar.service;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AndroidRuntimeException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.EdgeScreenView;
import com.app.skillist.gesturebar.etc.EventLogger;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the slide animations, the app and contact pickers, and what each horizontal
 * swipe does.
 */
public abstract class EdgeScreenService extends Service implements OnLayoutChangeListener, AnimationListener {

    /**
     * Root of the overlay; every slot view is looked up inside it, so initScreenView must run
     * before showScreenView.
     */
    EdgeScreenView screenView;

    /**
     * Null until onCreate sets it to this service; initFadeAnimation and the call permission check
     * depend on it, so they must not run earlier.
     */
    Context context = null;

    WindowManager windowManager;
    /**
     * The two pages; toggleMode hides the one being left before the other is shown.
     */
    LinearLayout appsLayout, contactsLayout;
    TextView modeText;
    ImageView indicatorImage;

    SharedPreferences prefs;
    /**
     * One editor shared by the long-click handlers and onDestroy; each use ends in commit, which
     * writes synchronously.
     */
    Editor prefsEditor;

    private BroadcastReceiver screenReceiver;

    /**
     * Slot arrays are indexed 0 to 9 by position, matching the view ids ending in _0 to _9 and the
     * number in the preference keys; moreButtons[i] replaces contactNames[i] while slot i is
     * selected.
     */
    LinearLayout moreButtons[] = new LinearLayout[10];
    ImageView appIcons[] = new ImageView[10];
    ImageView contactPhotos[] = new ImageView[10];
    ImageView callIcons[] = new ImageView[10];
    ImageView smsIcons[] = new ImageView[10];

    TextView appNames[] = new TextView[10];
    TextView contactShortNames[] = new TextView[10];
    TextView contactNames[] = new TextView[10];

    FrameLayout backgroundFrame;

    Animation slideInAnimation, slideOutAnimation, fadeAnimation;

    /**
     * Either "apps" or "contacts"; showScreenView shows the contacts page for any value other than
     * "apps", and toggleMode switches such a value to "apps".
     */
    String mode;

    /**
     * toggleMode does nothing while isSwitching is true; isAnimating is driven by the fade
     * listener and makes taps and contact clicks do nothing while a fade runs.
     */
    boolean isSwitching, isAnimating;

    final String logTag = "EdgeScreenService";

    /**
     * Makes the indicator fade in only on the first page shown; later page changes swap its image
     * without replaying the fade.
     */
    boolean isIndicatorShown = false;

    /**
     * Index of the contact slot whose call and SMS buttons are open, or -1 when none is.
     */
    int selectedIndex = -1;


    /**
     * Horizontal distance in pixels below which a release counts as a tap; the bounds are
     * exclusive, so dx of 3 is a tap and dx of 4 is a swipe.
     */
    final int tapSlop = 4;
    /**
     * Raw screen X of the last press, so the distance does not depend on which view got the touch.
     */
    float touchDownX;

    private PhoneStateListener phoneStateListener;

    OnTouchListener touchListener;


    /**
     * The receiver and listeners are built here, before onCreate, but only take effect once
     * registerListeners and the view setup attach them.
     */
    public EdgeScreenService() {
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                EventLogger.logEvent(logTag, "액션 " + action);
                // Turning the screen off closes the overlay.
                if (StringUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                    dismiss();
                } else if (StringUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    if (reason != null) {
                        if (StringUtils.equals(reason, "recentapps")) {
                            dismiss();
                        } else if (StringUtils.equals(reason, "homekey")) {
                            dismiss();
                        }
                    }
                }
            }
        };

        phoneStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only ringing closes the overlay; off-hook and idle states are ignored.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    EventLogger.logEvent(logTag, "벨소리 울리는 중");
                    dismiss();
                }
            }
        };

        touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves are ignored, so the gesture depends only on the net X distance between
                // press and release; returning true on ACTION_DOWN is what keeps the matching
                // ACTION_UP coming to this listener.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchDownX = event.getRawX();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        handleGesture(event);
                        break;
                    }
                }
                return true;
            }
        };
    }


    /**
     * Creates the overlay view and routes its touches to the shared gesture listener; immersive
     * sticky with hidden navigation keeps the navigation bar hidden while it is shown.
     */
    void initScreenView() {
        screenView = new EdgeScreenView(this);
        screenView.setOnTouchListener(touchListener);

        // Any key event reported by the view's callback closes the overlay.
        screenView.setLockKeyEventCallbackListener(new EdgeScreenView.KeyEventCallback() {
            @Override
            public void onKeyEvent(KeyEvent event) {
                dismiss();
            }
        });

        screenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }


    /**
     * Starts the activity, then closes the overlay and reports through the shared accessibility
     * service instance in appContext. If the first start throws AndroidRuntimeException, it
     * retries with FLAG_ACTIVITY_NEW_TASK, which a start from a Service context needs. Any other
     * exception is only printed, and the overlay stays open.
     */
    void launchIntent(Intent intent) {
        try {
            startActivity(intent);
            dismiss();
            ((GestureAccessibilityService) GestureAccessibilityService.appContext).showActionResult(-1);
        } catch (AndroidRuntimeException are) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            dismiss();
            ((GestureAccessibilityService) GestureAccessibilityService.appContext).showActionResult(-1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A tap while a fade runs does nothing at all. In contacts mode with a slot open, a tap closes
     * that slot's buttons and fades its name back in instead of dismissing. Otherwise a tap
     * dismisses. Swipes go to the subclass hooks.
     */
    void handleGesture(MotionEvent event) {
        String gesture = classifyGesture(event);
        switch (gesture) {
            case "singleTap": {
                if (!isAnimating) {
                    if (StringUtils.equals(mode, "contacts") && selectedIndex > -1) {
                        moreButtons[selectedIndex].setVisibility(View.GONE);
                        contactNames[selectedIndex].startAnimation(fadeAnimation);
                        contactNames[selectedIndex].setVisibility(View.VISIBLE);

                        selectedIndex = -1;
                    } else {
                        dismiss();
                    }
                }
                return;
            }
            case "swipeLeft": { onSwipeLeft(); return;}
            case "swipeRight": { onSwipeRight(); return;}
        }
    }


    /**
     * Turns a slot into an add slot: a click shows the wait toast, asks the subclass to open the
     * app picker for this key prefix and closes the overlay. The image is not changed here;
     * callers set it.
     */
    void setupAddAppSlot(ImageView slot, final String slotKey) {
        slot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GestureAccessibilityService) GestureAccessibilityService.appContext).showResourceToast(R.string.wait, Toast.LENGTH_LONG);
                openAppPicker(slotKey);
                dismiss();
            }
        });

        // Removing the long-click listener means an empty slot cannot be cleared again.
        slot.setOnLongClickListener(null);
    }

    abstract void openAppPicker(String slotKey);


    /**
     * The distance is truncated to int before the test, so a 3.9 pixel move counts as 3 and is a
     * tap. For a press at x=100: release at 97 gives dx -3 and a tap, release at 60 gives -40 and
     * swipeLeft, and release at 104 gives 4 and swipeRight.
     */
    String classifyGesture(MotionEvent event) {
        int dx = (int) (event.getRawX() - touchDownX);
        if (-tapSlop < dx && dx < tapSlop) {
            return "singleTap";
        }

        if (dx < 0) {
            return "swipeLeft";
        } else {
            return "swipeRight";
        }
    }

    abstract void loadSlideAnimations();


    /**
     * Same as setupAddAppSlot but opens the contact picker.
     */
    void setupAddContactSlot(ImageView slot, final String slotKey) {
        slot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GestureAccessibilityService) GestureAccessibilityService.appContext).showResourceToast(R.string.wait, Toast.LENGTH_LONG);
                openContactPicker(slotKey);
                dismiss();
            }
        });

        slot.setOnLongClickListener(null);
    }

    abstract void openContactPicker(String slotKey);

    abstract void onSwipeLeft();

    abstract void onSwipeRight();


    void registerListeners() {
        // 스크린 오프 리시버 추가
        registerScreenReceiver();

        // 벨 소리 상태를 감지합니다
        listenPhoneState();
    }

    /**
     * A registration failure is only printed; the unregister in onDestroy is wrapped the same way,
     * so it tolerates a receiver that was never added.
     */
    void registerScreenReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(screenReceiver, filter);
            EventLogger.logEvent(logTag, "Screen Off 리시버 추가");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When no telephony service is returned, ringing never closes the overlay.
     */
    void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Preferences live in the private "setting" file; on first run, with no saved state, the
     * overlay opens on the apps page.
     */
    void loadPreferences() {
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        mode = prefs.getString("edgeScreenState", "apps");
    }

    /**
     * The fade and slide animations must exist before showScreenView, because showAppsMode and
     * showContactsMode start both.
     */
    void initialize() {
        initFadeAnimation();

        loadSlideAnimations();
    }


    /**
     * A single fade animation is shared by every fade-in; its listener sets isAnimating while it
     * runs, which is what makes tap handling and contact clicks wait.
     */
    void initFadeAnimation() {
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        fadeAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }
        });
    }

    /**
     * Binding is not supported; the service only runs while started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Order matters: context is set first; preferences must load before showScreenView reads the
     * slots and mode; the animations must exist before a page is shown; and the view must exist
     * before its children are looked up.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // 화면 끄기 리시버 & 벨 소리 상태 리스너 추가
        registerListeners();

        loadPreferences();

        initialize();

        initScreenView();

        showScreenView();
    }


    /**
     * All setup happens in onCreate, so repeated start commands do nothing new; START_NOT_STICKY
     * tells the system not to recreate the service if it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }


    /**
     * Adds the overlay first, then binds the slots from preferences, then shows the page for the
     * saved mode.
     */
    void showScreenView() {
        // WindowManager
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        backgroundFrame = (FrameLayout) screenView.findViewById(R.id.frame_background);
        // The background frame shares the gesture listener, so touches on empty space also count
        // as taps and swipes.
        backgroundFrame.setOnTouchListener(touchListener);

        modeText = (TextView) screenView.findViewById(R.id.text_mode);
        indicatorImage = (ImageView) screenView.findViewById(R.id.imageview_indicater);

        appsLayout = (LinearLayout) screenView.findViewById(R.id.linear_apps);
        contactsLayout = (LinearLayout) screenView.findViewById(R.id.linear_contacts);

        // Full-screen, translucent system-level window, laid out in screen coordinates and allowed
        // past the screen limits, so it covers everything, including the status bar area.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);

        windowManager.addView(screenView, params);

        bindAppSlots();
        bindContactSlots();

        if (StringUtils.equals(mode, "apps")) {
            showAppsMode();
        } else {
            showContactsMode();
        }

    }

    void bindAppSlots() {
        appIcons[0] = (ImageView) screenView.findViewById(R.id.imageview_app_0);
        appIcons[1] = (ImageView) screenView.findViewById(R.id.imageview_app_1);
        appIcons[2] = (ImageView) screenView.findViewById(R.id.imageview_app_2);
        appIcons[3] = (ImageView) screenView.findViewById(R.id.imageview_app_3);
        appIcons[4] = (ImageView) screenView.findViewById(R.id.imageview_app_4);
        appIcons[5] = (ImageView) screenView.findViewById(R.id.imageview_app_5);
        appIcons[6] = (ImageView) screenView.findViewById(R.id.imageview_app_6);
        appIcons[7] = (ImageView) screenView.findViewById(R.id.imageview_app_7);
        appIcons[8] = (ImageView) screenView.findViewById(R.id.imageview_app_8);
        appIcons[9] = (ImageView) screenView.findViewById(R.id.imageview_app_9);

        appNames[0] = (TextView) screenView.findViewById(R.id.text_app_0);
        appNames[1] = (TextView) screenView.findViewById(R.id.text_app_1);
        appNames[2] = (TextView) screenView.findViewById(R.id.text_app_2);
        appNames[3] = (TextView) screenView.findViewById(R.id.text_app_3);
        appNames[4] = (TextView) screenView.findViewById(R.id.text_app_4);
        appNames[5] = (TextView) screenView.findViewById(R.id.text_app_5);
        appNames[6] = (TextView) screenView.findViewById(R.id.text_app_6);
        appNames[7] = (TextView) screenView.findViewById(R.id.text_app_7);
        appNames[8] = (TextView) screenView.findViewById(R.id.text_app_8);
        appNames[9] = (TextView) screenView.findViewById(R.id.text_app_9);


        // For slot 3 the keys are "appImages3 PackageName", "appImages3 Name" and "appImages3
        // ActivityName"; a missing package key reads as "null", which makes the slot an add slot.
        for (int i = 0; i < 10; i++) {
            final ImageView appIcon = appIcons[i];
            final TextView appName = appNames[i];
            final String keyPrefix = "appImages" + i;

            final String packageName = prefs.getString(keyPrefix + " PackageName", "null");
            if (StringUtils.equals(packageName, "null")) {
                setupAddAppSlot(appIcon, keyPrefix);
            } else {
                try {
                    PackageManager pm = getPackageManager();

                    // Throws NameNotFoundException when the saved package is not installed; that
                    // case makes the slot an add slot again but leaves the stored keys unchanged.
                    appIcon.setImageDrawable(pm.getApplicationIcon(packageName));

                    appName.setText(prefs.getString(keyPrefix + " Name", ""));

                    appIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The activity name is read at click time, not when the slot is bound.
                            String actName = prefs.getString(keyPrefix + " ActivityName", "null");

                            try {
                                ((GestureAccessibilityService) GestureAccessibilityService.appContext).launchApp(packageName, actName);
                                dismiss();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

                    // Long press clears all three keys, commits, resets the icon and label, and
                    // turns the slot into an add slot; returning true consumes the press so no
                    // click follows.
                    appIcon.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            prefsEditor.putString(keyPrefix + " Name", "null");
                            prefsEditor.putString(keyPrefix + " PackageName", "null");
                            prefsEditor.putString(keyPrefix + " ActivityName", "null");
                            prefsEditor.commit();

                            appIcon.setImageResource(R.drawable.add_orenge);
                            appName.setText("");
                            setupAddAppSlot(appIcon, keyPrefix);

                            return true;
                        }
                    });

                } catch (PackageManager.NameNotFoundException nnfe) {
                    nnfe.printStackTrace();
                    setupAddAppSlot(appIcon, keyPrefix);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Contact slot i uses keys "contactImages<i>" with Name, ShortName and PhoneNumber suffixes; a
     * Name of "null", or none stored, makes it an add slot.
     */
    void bindContactSlots() {
        contactPhotos[0] = (ImageView) screenView.findViewById(R.id.imageview_contact_0);
        contactPhotos[1] = (ImageView) screenView.findViewById(R.id.imageview_contact_1);
        contactPhotos[2] = (ImageView) screenView.findViewById(R.id.imageview_contact_2);
        contactPhotos[3] = (ImageView) screenView.findViewById(R.id.imageview_contact_3);
        contactPhotos[4] = (ImageView) screenView.findViewById(R.id.imageview_contact_4);
        contactPhotos[5] = (ImageView) screenView.findViewById(R.id.imageview_contact_5);
        contactPhotos[6] = (ImageView) screenView.findViewById(R.id.imageview_contact_6);
        contactPhotos[7] = (ImageView) screenView.findViewById(R.id.imageview_contact_7);
        contactPhotos[8] = (ImageView) screenView.findViewById(R.id.imageview_contact_8);
        contactPhotos[9] = (ImageView) screenView.findViewById(R.id.imageview_contact_9);

        contactShortNames[0] = (TextView) screenView.findViewById(R.id.text_short_name_0);
        contactShortNames[1] = (TextView) screenView.findViewById(R.id.text_short_name_1);
        contactShortNames[2] = (TextView) screenView.findViewById(R.id.text_short_name_2);
        contactShortNames[3] = (TextView) screenView.findViewById(R.id.text_short_name_3);
        contactShortNames[4] = (TextView) screenView.findViewById(R.id.text_short_name_4);
        contactShortNames[5] = (TextView) screenView.findViewById(R.id.text_short_name_5);
        contactShortNames[6] = (TextView) screenView.findViewById(R.id.text_short_name_6);
        contactShortNames[7] = (TextView) screenView.findViewById(R.id.text_short_name_7);
        contactShortNames[8] = (TextView) screenView.findViewById(R.id.text_short_name_8);
        contactShortNames[9] = (TextView) screenView.findViewById(R.id.text_short_name_9);

        contactNames[0] = (TextView) screenView.findViewById(R.id.text_contact_0);
        contactNames[1] = (TextView) screenView.findViewById(R.id.text_contact_1);
        contactNames[2] = (TextView) screenView.findViewById(R.id.text_contact_2);
        contactNames[3] = (TextView) screenView.findViewById(R.id.text_contact_3);
        contactNames[4] = (TextView) screenView.findViewById(R.id.text_contact_4);
        contactNames[5] = (TextView) screenView.findViewById(R.id.text_contact_5);
        contactNames[6] = (TextView) screenView.findViewById(R.id.text_contact_6);
        contactNames[7] = (TextView) screenView.findViewById(R.id.text_contact_7);
        contactNames[8] = (TextView) screenView.findViewById(R.id.text_contact_8);
        contactNames[9] = (TextView) screenView.findViewById(R.id.text_contact_9);

        moreButtons[0] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_0);
        moreButtons[1] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_1);
        moreButtons[2] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_2);
        moreButtons[3] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_3);
        moreButtons[4] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_4);
        moreButtons[5] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_5);
        moreButtons[6] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_6);
        moreButtons[7] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_7);
        moreButtons[8] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_8);
        moreButtons[9] = (LinearLayout) screenView.findViewById(R.id.linear_more_button_9);

        callIcons[0] = (ImageView) screenView.findViewById(R.id.image_call_0);
        callIcons[1] = (ImageView) screenView.findViewById(R.id.image_call_1);
        callIcons[2] = (ImageView) screenView.findViewById(R.id.image_call_2);
        callIcons[3] = (ImageView) screenView.findViewById(R.id.image_call_3);
        callIcons[4] = (ImageView) screenView.findViewById(R.id.image_call_4);
        callIcons[5] = (ImageView) screenView.findViewById(R.id.image_call_5);
        callIcons[6] = (ImageView) screenView.findViewById(R.id.image_call_6);
        callIcons[7] = (ImageView) screenView.findViewById(R.id.image_call_7);
        callIcons[8] = (ImageView) screenView.findViewById(R.id.image_call_8);
        callIcons[9] = (ImageView) screenView.findViewById(R.id.image_call_9);

        smsIcons[0] = (ImageView) screenView.findViewById(R.id.image_sms_0);
        smsIcons[1] = (ImageView) screenView.findViewById(R.id.image_sms_1);
        smsIcons[2] = (ImageView) screenView.findViewById(R.id.image_sms_2);
        smsIcons[3] = (ImageView) screenView.findViewById(R.id.image_sms_3);
        smsIcons[4] = (ImageView) screenView.findViewById(R.id.image_sms_4);
        smsIcons[5] = (ImageView) screenView.findViewById(R.id.image_sms_5);
        smsIcons[6] = (ImageView) screenView.findViewById(R.id.image_sms_6);
        smsIcons[7] = (ImageView) screenView.findViewById(R.id.image_sms_7);
        smsIcons[8] = (ImageView) screenView.findViewById(R.id.image_sms_8);
        smsIcons[9] = (ImageView) screenView.findViewById(R.id.image_sms_9);

        for (int i = 0; i < 10; i++) {
            // Copied into a final local so the listeners below can capture this slot's index.
            final int idx = i;

            final ImageView slot = contactPhotos[i];
            final String keyPrefix = "contactImages" + i;
            String contactName = prefs.getString(keyPrefix + " Name", "null");

            if (StringUtils.equals(contactName, "null")) {
                setupAddContactSlot(slot, keyPrefix);
            } else {
                try {

                    final TextView shortName = contactShortNames[i];
                    final TextView fullName = contactNames[i];
                    final LinearLayout more = moreButtons[i];
                    final ImageView callIcon = callIcons[i];
                    final ImageView smsIcon = smsIcons[i];

                    shortName.setText(prefs.getString(keyPrefix + " ShortName", "null"));

                    // Colours repeat every five slots: 0 and 5 red, 1 and 6 yellow, 2 and 7 green,
                    // 3 and 8 blue, 4 and 9 purple; the long press resets to the matching add
                    // colour.
                    switch (i) {
                        case 0:
                        case 5: slot.setImageResource(R.drawable.added_red); break;
                        case 1:
                        case 6: slot.setImageResource(R.drawable.added_yellow); break;
                        case 2:
                        case 7: slot.setImageResource(R.drawable.added_green); break;
                        case 3:
                        case 8: slot.setImageResource(R.drawable.added_blue); break;
                        case 4:
                        case 9: slot.setImageResource(R.drawable.added_purple); break;
                    }

                    fullName.setText(contactName);

                    // 연락처 슬롯을 단순 터치하면 통화 버튼과 메세지 보내기 버튼이 보여짐
                    slot.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: with slot 2 open, clicking slot 7 hides slot 2's buttons
                            // and fades its name back in, then hides slot 7's name, fades in its
                            // buttons and sets selectedIndex to 7. Clicking slot 7 again closes it
                            // and sets selectedIndex to -1.
                            if (!isAnimating) {
                                if (selectedIndex > -1 && selectedIndex != idx) {
                                    moreButtons[selectedIndex].setVisibility(View.GONE);
                                    contactNames[selectedIndex].startAnimation(fadeAnimation);
                                    contactNames[selectedIndex].setVisibility(View.VISIBLE);
                                }

                                if (fullName.getVisibility() == View.VISIBLE) {
                                    // 통화 버튼과 메세지 보내기 버튼을 보여줍니다
                                    selectedIndex = idx;
                                    fullName.setVisibility(View.GONE);
                                    more.startAnimation(fadeAnimation);
                                    more.setVisibility(View.VISIBLE);

                                } else {
                                    // 통화 버튼과 메세지 보내기 버튼을 숨깁니다
                                    selectedIndex = -1;
                                    more.setVisibility(View.GONE);
                                    fullName.startAnimation(fadeAnimation);
                                    fullName.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    // 연락처 슬롯을 길게 누르면 연락처를 지우고 추가 슬롯으로 되돌림
                    slot.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Clears the three contact keys but not the slot's colour, which comes
                            // from its index.
                            prefsEditor.putString(keyPrefix + " ShortName", "null");
                            prefsEditor.putString(keyPrefix + " Name", "null");
                            prefsEditor.putString(keyPrefix + " PhoneNumber", "null");
                            prefsEditor.commit();

                            shortName.setText("");

                            if(idx == 0 || idx == 5) { slot.setImageResource(R.drawable.add_red);}
                            else if(idx == 1 || idx == 6) { slot.setImageResource(R.drawable.add_yellow);}
                            else if(idx == 2 || idx == 7) { slot.setImageResource(R.drawable.add_green);}
                            else if(idx == 3 || idx == 8) { slot.setImageResource(R.drawable.add_blue);}
                            else if(idx == 4 || idx == 9) { slot.setImageResource(R.drawable.add_purple);}

                            fullName.setText("");

                            // 통화, 메세지 보내기 버튼을 숨기고 연락처 이름 영역을 다시 보여줌
                            if (fullName.getVisibility() == View.GONE) {
                                selectedIndex = -1;
                                more.setVisibility(View.GONE);
                                fullName.startAnimation(fadeAnimation);
                                fullName.setVisibility(View.VISIBLE);
                            }

                            setupAddContactSlot(slot, keyPrefix);

                            return true;
                        }
                    });

                    // 통화버튼 눌렀을 때
                    final String phoneNumber = prefs.getString(keyPrefix + " PhoneNumber", "null");
                    callIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_CALL dials directly and needs CALL_PHONE; without that
                            // permission the click does nothing.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                launchIntent(intent);
                            }
                        }
                    });

                    // 단문 메세지 보내기
                    smsIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens a messaging app addressed to the number with an empty body; no
                            // permission check is made because nothing is sent directly.
                            Uri smsUri = Uri.parse("smsto: " + phoneNumber);
                            Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            intent.putExtra("sms_body", "");
                            launchIntent(intent);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    setupAddContactSlot(slot, keyPrefix);
                }
            }
        }
    }

    /**
     * Fades in the mode title, slides in the apps page and points the indicator left; hiding the
     * other page is up to the caller.
     */
    void showAppsMode() {
        modeText.setText(R.string.apps);
        modeText.startAnimation(fadeAnimation);

        appsLayout.startAnimation(slideInAnimation);
        appsLayout.setVisibility(View.VISIBLE);

        indicatorImage.setImageResource(R.drawable.edge_screen_indicater_left);

        animateIndicator();
    }

    /**
     * Same as showAppsMode for the contacts page, with the indicator pointing right.
     */
    void showContactsMode() {
        modeText.setText(R.string.contacts);
        modeText.startAnimation(fadeAnimation);

        contactsLayout.startAnimation(slideInAnimation);
        contactsLayout.setVisibility(View.VISIBLE);

        indicatorImage.setImageResource(R.drawable.edge_screen_indicater_right);

        animateIndicator();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Saving the mode first means the next overlay opens on the same page; the window, receiver
     * and phone listener are each released separately, so a failure in one does not stop the
     * others.
     */
    @Override
    public void onDestroy() {

        // 설정을 저장합니다
        prefsEditor.putString("edgeScreenState", mode).commit();

        // 오버레이 화면 표시를 차단합니다
        try {
            // Visibility is reset to SYSTEM_UI_FLAG_VISIBLE to clear the immersive flags. Removal is
            // wrapped in try because the view may not be attached if setup failed.
            screenView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            windowManager.removeView(screenView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // 화면 끄기 등록을 해제합니다
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 벨 소리 상태 감지를 해제합니다
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            // LISTEN_NONE stops call-state callbacks to this listener.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        super.onDestroy();
    }

    /**
     * Only the first call fades the indicator in; isIndicatorShown is never reset in this class,
     * so later calls do nothing.
     */
    void animateIndicator() {
        if (!isIndicatorShown) {
            isIndicatorShown = true;

            indicatorImage.startAnimation(fadeAnimation);
        }
    }

    /**
     * Flips mode, hides the page being left at once without animation, and shows the other page
     * with its slide and fade; the new mode is saved only in onDestroy.
     */
    protected void toggleMode() {
        if (!isSwitching) {
            if (StringUtils.equals(mode, "apps")) {
                mode = "contacts";

                appsLayout.setVisibility(View.GONE);

                showContactsMode();
            } else {
                mode = "apps";

                contactsLayout.setVisibility(View.GONE);

                showAppsMode();
            }
        }
    }


    /**
     * stopSelf ends the service, and the system then calls onDestroy, which does all the cleanup.
     */
    public void dismiss() {
        stopSelf();
    }
}
