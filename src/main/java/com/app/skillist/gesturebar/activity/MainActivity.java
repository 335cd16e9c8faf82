/*
 * Main settings screen of the gesture bar app. It registers itself as the listener for every
 * settings row, switch and seek bar, reads and writes values through the prefs and prefsEditor it
 * inherits from its base class, and pushes live changes to the accessibility service whenever that
 * service's static appContext is non-null. onCreate must call initPrefs, then migrateSettings,
 * then refreshUi, so that migrated values are committed before the UI reads them. Three AsyncTask
 * subclasses do the slow work: backing preferences up to a JSON file, restoring them from it, and
 * listing launchable apps to exclude. Each task shows the shared progressDialog before it starts
 * and dismisses it when it finishes.
 */
package com.app.skillist.gesturebar.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.AppItem;
import com.app.skillist.gesturebar.etc.AppListAdapter;
import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click, long-click and seek bar listener for its layout, and every handler
 * dispatches on the view id.
 */
public class MainActivity extends SettingsBaseActivity implements View.OnClickListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * refreshUi rebinds these on each call. Each switch's checked state mirrors the preference key
     * it writes, except serviceSwitch, which onResume sets from whether the service is running.
     */
    Switch serviceSwitch, fullScreenHideSwitch, touchPrioritySwitch, toastSwitch;
    TextView vibrationLevelText, waitTimeLevelText;
    /**
     * Current seek bar positions, from 0 to 10 for vibration and 0 to 20 for wait time, matching
     * the maxima set in refreshUi. They reach preferences only when a drag ends.
     */
    int vibrationLevel, waitTimeLevel;
    /**
     * canOpenAppList stops a second app list task from starting while one is loading or its dialog
     * is open. serviceRunning is refreshed in onResume and blocks restoring a backup while the
     * service is active.
     */
    boolean enabledFlag = true, canOpenAppList = true, serviceRunning;
    /**
     * Shared by all three background tasks. Each task replaces it in onPreExecute, and onPause
     * dismisses whichever one is showing.
     */
    ProgressDialog progressDialog;
    /**
     * Filled on the background thread by AppSelectionTask and read on the UI thread only after
     * doInBackground has returned.
     */
    List<AppItem> installedApps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        lastKey = "MainActivity";
        // Must run before migrateSettings and refreshUi, because both read prefs and write through
        // prefsEditor.
        initPrefs();
        // migrateSettings may show the update dialog, which is built on appContext.
        appContext = this;
        // Ends with a single commit, so refreshUi below reads values that are already upgraded.
        migrateSettings();
        // 환경 설정 UI 갱신
        refreshUi();
    }

    /**
     * Each linear_* row flips its switch and then falls through into the matching switch_* case,
     * so tapping the row and tapping the switch share one code path. By the time a switch_* case
     * runs, isChecked already holds the new state.
     */
    @Override
    public void onClick(View v) {
        // 버튼 클릭 이벤트 처리
        switch (v.getId()) {
            // Accessibility
            case R.id.linear_service:
                serviceSwitch.setChecked(!serviceSwitch.isChecked());
            case R.id.switch_service:
                // The dialog explains the new state: option 2 when the switch was just turned on,
                // 0 when it was turned off. Its cancel button reverts the switch, and OK opens the
                // accessibility settings, where the service is actually enabled or disabled.
                if (serviceSwitch.isChecked())
                    showPermissionDialog(2);
                else
                    showPermissionDialog(0);
                break;
            // Fullscreen Hide
            case R.id.linear_fullscreen_hide:
                fullScreenHideSwitch.setChecked(!fullScreenHideSwitch.isChecked());
            case R.id.switch_fullscreen_hide:
                // Below Lollipop the option is refused and the switch reset without saving.
                // refreshUi also rewrites a stored true as false on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    boolean hideOnFullScreen = fullScreenHideSwitch.isChecked();
                    // Saved synchronously with commit, then pushed to the running service through
                    // setFullScreenHide.
                    prefsEditor.putBoolean("fullScreenHide", hideOnFullScreen).commit();
                    setFullScreenHide(hideOnFullScreen);
                } else {
                    fullScreenHideSwitch.setChecked(false);
                    Toast.makeText(appContext, getResources().getString(R.string.gesture_bar_hide_on_fullscreen) + " " + getResources().getString(R.string.action_impossible), Toast.LENGTH_LONG).show();
                }
                break;
            // Gesture Recognition
            case R.id.linear_touch_priority:
                touchPrioritySwitch.setChecked(!touchPrioritySwitch.isChecked());
            case R.id.switch_touch_priority:
                boolean touchPriority = touchPrioritySwitch.isChecked();
                prefsEditor.putBoolean("touchPriorityMode", touchPriority).commit();
                // Turning priority on also forces touchPriorityMode2 to false before the choice
                // dialog appears. Turning it off only shows an explanation.
                if (touchPriority) {
                    // 제스처 인식 최상위 모드
                    prefsEditor.putBoolean("touchPriorityMode2", false).commit();
                    showChoiceDialog(R.string.gesture_bar_improve_gesture_recognition, R.string.gesture_bar_improve_gesture_recognition_message, R.string.gesture_bar_gesture_recognition_top_priority);
                } else {
                    // 타 앱의 터치 입력 방해 최소화
                    showMessageDialog(R.string.gesture_bar_reduce_gesture_recognition, R.string.gesture_bar_reduce_gesture_recognition_message);
                }
                break;
            // Toast
            case R.id.linear_toast:
                toastSwitch.setChecked(!toastSwitch.isChecked());
            case R.id.switch_toast:
                boolean actionToast = toastSwitch.isChecked();
                prefsEditor.putBoolean("actionToast", actionToast).commit();
                // The service is reached through its static appContext, which is non-null only
                // while it runs. When it is null, only the preference changes. Any exception from
                // the cast or the call is printed and ignored.
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.appContext;
                        service.setActionToastEnabled(actionToast);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.linear_disable:
                // 강제 비활성화할 응용 분류
                if (canOpenAppList) {
                    canOpenAppList = false;
                    new AppSelectionTask().execute();
                }
                break;
            // 개별 설정
            case R.id.linear_brightness_bar:
                // 밝기 조절 바
                startActivity(new Intent(appContext, BarBrightnessActivity.class));
                break;
            case R.id.linear_bottom_bar:
                // 화면 하단 바
                startActivity(new Intent(appContext, BarBottomActivity.class));
                break;
            case R.id.linear_left_bar:
                // 화면 좌측 바
                startActivity(new Intent(appContext, BarLeftActivity.class));
                break;
            case R.id.linear_right_bar:
                // 화면 우측 바
                startActivity(new Intent(appContext, BarRightActivity.class));
                break;
            case R.id.linear_top_left_corner:
                // 화면 좌측 상단 모서리
                startActivity(new Intent(appContext, CornerTopLeftActivity.class));
                break;
            case R.id.linear_top_right_corner:
                // 화면 우측 상단 모서리
                startActivity(new Intent(appContext, CornerTopRightActivity.class));
                break;
            case R.id.linear_bottom_left_corner:
                // 화면 좌측 하단 모서리
                startActivity(new Intent(appContext, CornerBottomLeftActivity.class));
                break;
            case R.id.linear_bottom_right_corner:
                // 화면 우측 하단 모서리
                startActivity(new Intent(appContext, CornerBottomRightActivity.class));
                break;
            // 동영상 안내
            case R.id.linear_gesturebar_enable_video:
                // Each video row opens the same video link with a different start offset. openUrl
                // catches the failure when no app can open it.
                openUrl("https://youtu.be/h5NiblOH9Q0?t=3");
                break;
            case R.id.linear_gesturebar_video:
                openUrl("https://youtu.be/h5NiblOH9Q0?t=50");
                break;
            case R.id.linear_gesturecorner_video:
                openUrl("https://youtu.be/h5NiblOH9Q0?t=245");
                break;
            case R.id.linear_gestures_video:
                openUrl("https://youtu.be/h5NiblOH9Q0?t=371");
                break;
            case R.id.linear_brightness_gesture_video:
                openUrl("https://youtu.be/h5NiblOH9Q0?t=412");
                break;
            case R.id.linear_round_corner:
                showViewDialog(R.string.q_round_corner, R.layout.dialog_faq_corner_round);
                break;
            case R.id.linear_update:
                showMessageDialog(R.string.q_update, R.string.a_update);
                break;
            case R.id.linear_transparent:
                showViewDialog(R.string.q_gesture_bar_transparent, R.layout.dialog_faq_transparent);
                break;
            case R.id.linear_bottombar:
                showMessageDialog(R.string.q_bottom_bar_problem, R.string.a_bottom_bar_problem);
                break;
            case R.id.linear_edgescreen:
                showMessageDialog(R.string.q_left_right_bar_problem, R.string.a_left_right_bar_problem);
                break;
            case R.id.linear_softkey:
                showMessageDialog(R.string.q_softkey_remove, R.string.a_softkey_remove);
                break;
            case R.id.linear_samsungpay:
                showMessageDialog(R.string.q_samsungpay, R.string.a_samsungpay);
                break;
            case R.id.linear_app_kill:
                showMessageDialog(R.string.q_app_kill, R.string.a_app_kill);
                break;
            case R.id.linear_delete:
                showChoiceDialog(R.string.q_delete, R.string.a_delete, R.string.device_administrator);
                break;
            case R.id.linear_corner_faq:
                showMessageDialog(R.string.q_corner, R.string.a_corner);
                break;
            case R.id.linear_screenshot:
                showMessageDialog(R.string.q_screenshot, R.string.a_screenshot);
                break;
            case R.id.linear_hide:
                showMessageDialog(R.string.q_gesture_bar_auto_removed, R.string.a_gesture_bar_auto_removed);
                break;
            case R.id.linear_voice_command:
                showMessageDialog(R.string.q_google_assistant, R.string.a_google_assistant);
                break;
            case R.id.linear_double_tap:
                showMessageDialog(R.string.q_double_tap, R.string.a_double_tap);
                break;
            case R.id.linear_forward:
                showMessageDialog(R.string.q_forward, R.string.a_forward);
                break;
            case R.id.linear_other_device:
                showMessageDialog(R.string.q_other_device, R.string.a_other_device);
                break;
            case R.id.linear_kakao:
                showMessageDialog(R.string.q_kakao, R.string.a_kakao);
                break;
            case R.id.linear_storage:
                // On Android M and later without read permission, option 10 explains the need and,
                // on OK, requests storage access. onRequestPermissionsResult then opens the same
                // backup and restore dialog.
                if (hasStoragePermission()) {
                    // 입출력 권한 확인 됨, 백업 및 복원 항목 선택 다이얼로그 표시
                    showStorageDialog();
                } else {
                    // 입출력 권한 확인 필요
                    showPermissionDialog(10);
                }
                break;
            case R.id.linear_version:
                showUpdateInfo();
                break;
            case R.id.linear_dev_info:
                showMessageDialog(R.string.dev_info, R.string.dev_info_message);
                break;
            case R.id.linear_review:
                showSecondReviewDialog();
                break;
            case R.id.linear_other:
                openUrl("https://play.google.com/store/apps/dev?id=DEVELOPER_ID");
                break;
            case R.id.linear_share:
                // Shares the store listing as plain text through the system chooser, so the user
                // picks the target app.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Gesture Bar\n");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.app.skillist.gesturebar");
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case R.id.linear_gesturebar_page:
                openUrl("http://blog.example/203?category=304506");
                break;
            case R.id.linear_beta:
                // Google Play 베타 테스트
                openUrl("https://play.google.com/apps/testing/com.app.skillist.gesturebar");
                break;
        }
    }

    /**
     * Shows an explanation for each row that has one. Returning true consumes every long press,
     * even for ids with no case, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        // 버튼 길게 누르기 이벤트 처리
        switch (v.getId()) {
            case R.id.linear_service:
                showMessageDialog(R.string.gesture_bar_start, R.string.gesture_bar_start_message);
                break;
            case R.id.linear_fullscreen_hide:
                showMessageDialog(R.string.gesture_bar_hide_on_fullscreen, R.string.gesture_bar_hide_on_fullscreen_message);
                break;
            case R.id.linear_touch_priority:
                showMessageDialog(R.string.gesture_bar_improve_gesture_recognition, R.string.gesture_bar_improve_gesture_recognition_message);
                break;
            case R.id.linear_toast:
                showMessageDialog(R.string.gesture_bar_toast, R.string.gesture_bar_toast_message);
                break;
            case R.id.linear_disable:
                showMessageDialog(R.string.disable_application, R.string.disable_application_message);
                break;
            case R.id.linear_storage:
                showMessageDialog(R.string.data, R.string.data_message);
                break;
            case R.id.linear_vibrate:
                showMessageDialog(R.string.gesture_bar_vibration, R.string.gesture_bar_vibration_message);
                break;
            case R.id.linear_longtime:
                showMessageDialog(R.string.gesture_bar_wait_time, R.string.gesture_bar_wait_time_message);
                break;
        }
        return true;
    }

    /**
     * Runs on every step of a drag, and also on a programmatic setProgress once a listener is
     * attached. Only the field, the label and the running service change here; onStopTrackingTouch
     * commits the preference.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_vibration:
                vibrationLevel = progress;
                vibrationLevelText.setText(String.valueOf(vibrationLevel));
                // Gives haptic feedback that scales with the level: level 4 vibrates for 4 * 5 =
                // 20 ms, and the maximum 10 for 50 ms. Level 0 skips the buzz.
                if (vibrationLevel > 0)
                    // 진동 시작
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrationLevel * 5);
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.appContext;
                        service.setVibrationLevel(progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.seekbar_wait_time:
                waitTimeLevel = progress;
                // The label shows the position shifted by 6, so the 0 to 20 range reads as -6 to
                // 14, and the default position 6 reads as 0.
                waitTimeLevelText.setText(String.valueOf(waitTimeLevel - 6));
                try {
                    if (GestureAccessibilityService.appContext != null) {
                        GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.appContext;
                        service.setWaitTimeLevel(progress);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Persists the last value onProgressChanged stored in the field, once per drag instead of
        // once per step.
        switch (seekBar.getId()) {
            case R.id.seekbar_vibration:
                prefsEditor.putInt("vibrationLevel", vibrationLevel).commit();
                break;
            case R.id.seekbar_wait_time:
                prefsEditor.putInt("waitTimeLevel", waitTimeLevel).commit();
                break;
        }
    }

    @Override
    protected void onPause() {
        // Dismisses a showing progress dialog so it does not stay attached while the activity is
        // in the background. A task's onPostExecute later finds it not showing and skips its own
        // dismiss.
        super.onPause();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Reset on every resume because the toasts and intents elsewhere in this class are built
        // on appContext.
        appContext = this;
        // 권한 체크
        if (!isOverlayAllowed() && !permissionDialogShowing) {
            showPermissionDialog(1);
        }
        // A non-null static context is taken to mean the service is running. The switch is then
        // forced to match, which undoes any toggle the user made without changing the
        // accessibility setting.
        if (GestureAccessibilityService.appContext != null) {
            serviceRunning = true;
        } else {
            serviceRunning = false;
        }
        // 서비스 가동 상태 UI 갱신
        serviceSwitch.setChecked(serviceRunning);
        super.onResume();
    }

    @Override
    void showPermissionDialog(int option) {
        // 권한 확인 다이얼로그 표시
        permissionDialogShowing = true;
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_popup);
        // With the dialog non-cancelable, the two buttons are the only way out, and they are the
        // only places that clear permissionDialogShowing.
        dialog.setCancelable(false);
        // 다이얼로그 제목 변경
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        textViewTitle.setText(R.string.permission_title);
        // 다이얼로그 메시지 변경
        TextView tvDialog = (TextView) dialog.findViewById(R.id.textview_dialog);
        tvDialog.setText(R.string.permission_overlay);
        if (option == 0) {
            // 접근성 비허용 상태
            textViewTitle.setText(R.string.please_read);
            tvDialog.setText(R.string.accessibility_off);
        } else if (option == 2) {
            // 접근성 허용 상태
            tvDialog.setText(R.string.accessibility_on);
        } else if (option == 3) {
            // 접근성 비허용 상태에서 백업 데이터 복원 실행함
            textViewTitle.setText(R.string.please_read);
            tvDialog.setText(R.string.accessibility_off_for_back);
        } else if (option == 10) {
            // 저장소 접근 권한 없음
            tvDialog.setText(R.string.permission_storage);
        }
        Button negativeButton = (Button) dialog.findViewById(R.id.button_negative);
        negativeButton.setText(R.string.cancel);
        Button positiveButton = (Button) dialog.findViewById(R.id.button_positive);
        positiveButton.setText(R.string.ok);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared first, so a later onResume may show the prompt again.
                permissionDialogShowing = false;
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (option == 0) {
                    // 서비스 가동 스위치 켜기
                    serviceSwitch.setChecked(true);
                } else if (option == 2) {
                    // 서비스 가동 스위치 끄기
                    serviceSwitch.setChecked(false);
                } else if (option == 1) {
                    // 앱 종료
                    finish();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialogShowing = false;
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 허용 버튼 기능 처리
                requestPermission(option);
            }
        });
        dialog.show();
    }

    @Override
    void requestPermission(int mode) {
        if (mode == 0 || mode == 2 || mode == 3) {
            // 접근성 설정
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (mode == 1) {
            // 다른 앱 위에 그리기 권한 설정
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName())));
        } else if (mode == 10) {
            // 저장소 엑세스 권한 설정
            ActivityCompat.requestPermissions(
                    this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        }
    }

    boolean hasStoragePermission() {
        // Storage access is granted at install time before M, so only M and later need the runtime
        // check. Only READ_EXTERNAL_STORAGE is checked here, while requestPermission asks for
        // both.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is examined, which is WRITE_EXTERNAL_STORAGE in the order
        // requested in requestPermission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 10) {
            showStorageDialog();
        }
    }

    @Override
    void refreshUi() {
        // 가동 / 중지 UI
        findViewById(R.id.linear_service).setOnClickListener(this);
        findViewById(R.id.linear_service).setOnLongClickListener(this);
        serviceSwitch = (Switch) findViewById(R.id.switch_service);
        serviceSwitch.setOnClickListener(this);
        // 제스처 바 자동 숨김
        boolean isFullScreenHideChecked = prefs.getBoolean("fullScreenHide", true);
        // Below Lollipop a stored or default true is rewritten as false and committed, keeping the
        // switch and the preference in line with the refusal in onClick.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && isFullScreenHideChecked) {
            isFullScreenHideChecked = false;
            prefsEditor.putBoolean("fullScreenHide", isFullScreenHideChecked).commit();
        }
        findViewById(R.id.linear_fullscreen_hide).setOnClickListener(this);
        findViewById(R.id.linear_fullscreen_hide).setOnLongClickListener(this);
        fullScreenHideSwitch = (Switch) findViewById(R.id.switch_fullscreen_hide);
        fullScreenHideSwitch.setChecked(isFullScreenHideChecked);
        fullScreenHideSwitch.setOnClickListener(this);
        // 터치 우선 모드
        findViewById(R.id.linear_touch_priority).setOnClickListener(this);
        findViewById(R.id.linear_touch_priority).setOnLongClickListener(this);
        boolean touchPriority = prefs.getBoolean("touchPriorityMode", true);
        touchPrioritySwitch = (Switch) findViewById(R.id.switch_touch_priority);
        touchPrioritySwitch.setChecked(touchPriority);
        touchPrioritySwitch.setOnClickListener(this);
        // 확인 메시지 UI
        findViewById(R.id.linear_toast).setOnClickListener(this);
        findViewById(R.id.linear_toast).setOnLongClickListener(this);
        boolean actionToastEnabled = prefs.getBoolean("actionToast", false);
        toastSwitch = (Switch) findViewById(R.id.switch_toast);
        toastSwitch.setChecked(actionToastEnabled);
        toastSwitch.setOnClickListener(this);
        // 진동 UI
        findViewById(R.id.linear_vibrate).setOnLongClickListener(this);
        vibrationLevel = prefs.getInt("vibrationLevel", 4);
        SeekBar vibrationBar = (SeekBar) findViewById(R.id.seekbar_vibration);
        vibrationBar.setPadding(25, 0, 25, 0);
        vibrationBar.setMax(10);
        // On the first call setProgress runs before the listener is attached, so loading the saved
        // value neither vibrates nor pushes anything to the service.
        vibrationBar.setProgress(vibrationLevel);
        vibrationBar.setOnSeekBarChangeListener(this);
        vibrationLevelText = (TextView) findViewById(R.id.textview_vibration_level);
        vibrationLevelText.setText(String.valueOf(vibrationLevel));
        // 대기 시간 UI
        findViewById(R.id.linear_longtime).setOnLongClickListener(this);
        waitTimeLevel = prefs.getInt("waitTimeLevel", 6);
        SeekBar waitBar = (SeekBar) findViewById(R.id.seekbar_wait_time);
        waitBar.setPadding(25, 0, 25, 0);
        waitBar.setMax(20);
        waitBar.setProgress(waitTimeLevel);
        waitBar.setOnSeekBarChangeListener(this);
        waitTimeLevelText = (TextView) findViewById(R.id.textview_wait_time_level);
        waitTimeLevelText.setText(String.valueOf(waitTimeLevel - 6));
        findViewById(R.id.linear_disable).setOnClickListener(this);
        findViewById(R.id.linear_disable).setOnLongClickListener(this);
        findViewById(R.id.linear_storage).setOnClickListener(this);
        findViewById(R.id.linear_storage).setOnLongClickListener(this);
        // 개별 설정 UI
        findViewById(R.id.linear_brightness_bar).setOnClickListener(this);
        findViewById(R.id.linear_bottom_bar).setOnClickListener(this);
        findViewById(R.id.linear_left_bar).setOnClickListener(this);
        findViewById(R.id.linear_right_bar).setOnClickListener(this);
        findViewById(R.id.linear_top_left_corner).setOnClickListener(this);
        findViewById(R.id.linear_top_right_corner).setOnClickListener(this);
        findViewById(R.id.linear_bottom_left_corner).setOnClickListener(this);
        findViewById(R.id.linear_bottom_right_corner).setOnClickListener(this);
        // 도움말 UI - 동영상 시청 안내
        findViewById(R.id.linear_gesturebar_enable_video).setOnClickListener(this);
        findViewById(R.id.linear_gesturebar_video).setOnClickListener(this);
        findViewById(R.id.linear_gesturecorner_video).setOnClickListener(this);
        findViewById(R.id.linear_gestures_video).setOnClickListener(this);
        findViewById(R.id.linear_brightness_gesture_video).setOnClickListener(this);
        findViewById(R.id.linear_update).setOnClickListener(this);
        findViewById(R.id.linear_samsungpay).setOnClickListener(this);
        findViewById(R.id.linear_softkey).setOnClickListener(this);
        findViewById(R.id.linear_transparent).setOnClickListener(this);
        findViewById(R.id.linear_hide).setOnClickListener(this);
        findViewById(R.id.linear_bottombar).setOnClickListener(this);
        findViewById(R.id.linear_edgescreen).setOnClickListener(this);
        findViewById(R.id.linear_corner_faq).setOnClickListener(this);
        findViewById(R.id.linear_voice_command).setOnClickListener(this);
        findViewById(R.id.linear_forward).setOnClickListener(this);
        findViewById(R.id.linear_double_tap).setOnClickListener(this);
        findViewById(R.id.linear_screenshot).setOnClickListener(this);
        findViewById(R.id.linear_app_kill).setOnClickListener(this);
        findViewById(R.id.linear_delete).setOnClickListener(this);
        findViewById(R.id.linear_other_device).setOnClickListener(this);
        findViewById(R.id.linear_kakao).setOnClickListener(this);
        findViewById(R.id.linear_round_corner).setOnClickListener(this);
        findViewById(R.id.linear_share).setOnClickListener(this);
        findViewById(R.id.linear_review).setOnClickListener(this);
        findViewById(R.id.linear_other).setOnClickListener(this);
        findViewById(R.id.linear_gesturebar_page).setOnClickListener(this);
        // 앱 정보 UI
        findViewById(R.id.linear_dev_info).setOnClickListener(this);
        findViewById(R.id.linear_version).setOnClickListener(this);
        TextView tvVersionName = (TextView) findViewById(R.id.textview_version_name);
        // The displayed version is hard-coded and matches the string that migrateSettings stores
        // as the version marker.
        tvVersionName.setText("5.0.0");
        findViewById(R.id.linear_beta).setOnClickListener(this);
    }

    /**
     * Makes two independent checks against stored markers: a version name that triggers the update
     * dialog, and a version code that gates one-way data migrations. A fresh install, with no
     * markers, records the current values and shows nothing. An upgrade runs, in ascending order,
     * every step whose threshold is above the old code.
     */
    void migrateSettings() {
        // 설정 마이그레이션
        String currentVersion = prefs.getString("version", "none");
        // A stored name that differs from the current one is replaced and the update info is
        // shown. A missing name reads as "none" and is replaced silently.
        if (!"5.0.0".equals(currentVersion)) {
            prefsEditor.putString("version", "5.0.0");
            if (!currentVersion.equals("none")) {
                // 업데이트 안내 메시지 표시
                showUpdateInfo();
            }
        }
        int currentVersionCode = prefs.getInt("versionCode", 0);
        if (currentVersionCode != 89) {
            prefsEditor.putInt("versionCode", 89);
            if (currentVersionCode != 0) {
                // 마이그레이션 실행
                if (currentVersionCode < 21) {
                    vibrationLevel = prefs.getInt("vibrationLevel", 3);
                    prefsEditor.putInt("vibrationLevel", vibrationLevel * 2);
                }
                if (currentVersionCode < 36) {
                    // 밝기 조절 자동 기능 해제, 상-탭
                    boolean autoBrightness = prefs.getBoolean("autoBrightness", false);
                    // A stored true is replaced by assigning 37 to the "Top Single Tap" key, and
                    // the old key is removed. False or missing leaves both keys untouched.
                    if (autoBrightness) {
                        prefsEditor.putInt("Top Single Tap", 37);
                        prefsEditor.remove("autoBrightness");
                    }
                }
                // For each color key, the default is written when the key is missing or already
                // holds it, making the value explicit, and any other stored color is left alone.
                // The border size keys below do the same with 0.
                if (currentVersionCode < 51) {
                    int defaultColor = 1901315132;
                    if (defaultColor == prefs.getInt("brightnessColor", defaultColor)) {
                        prefsEditor.putInt("brightnessColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("cornerTopLeftColor", defaultColor)) {
                        prefsEditor.putInt("cornerTopLeftColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("cornerTopRightColor", defaultColor)) {
                        prefsEditor.putInt("cornerTopRightColor", defaultColor);
                    }
                    defaultColor = 1778362150;
                    if (defaultColor == prefs.getInt("bottomColor", defaultColor)) {
                        prefsEditor.putInt("bottomColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("leftColor", defaultColor)) {
                        prefsEditor.putInt("leftColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("rightColor", defaultColor)) {
                        prefsEditor.putInt("rightColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("cornerBottomLeftColor", defaultColor)) {
                        prefsEditor.putInt("cornerBottomLeftColor", defaultColor);
                    }
                    if (defaultColor == prefs.getInt("cornerBottomRightColor", defaultColor)) {
                        prefsEditor.putInt("cornerBottomRightColor", defaultColor);
                    }
                    if (prefs.getInt("brightnessBorderSize", 0) == 0) {
                        prefsEditor.putInt("brightnessBorderSize", 0);
                    }
                    if (prefs.getInt("cornerTopLeftBorderSize", 0) == 0) {
                        prefsEditor.putInt("cornerTopLeftBorderSize", 0);
                    }
                    if (prefs.getInt("cornerTopRightBorderSize", 0) == 0) {
                        prefsEditor.putInt("cornerTopRightBorderSize", 0);
                    }
                    if (prefs.getInt("bottomBorderSize", 0) == 0) {
                        prefsEditor.putInt("bottomBorderSize", 0);
                    }
                    if (prefs.getInt("leftBorderSize", 0) == 0) {
                        prefsEditor.putInt("leftBorderSize", 0);
                    }
                    if (prefs.getInt("rightBorderSize", 0) == 0) {
                        prefsEditor.putInt("rightBorderSize", 0);
                    }
                    if (prefs.getInt("cornerBottomLeftBorderSize", 0) == 0) {
                        prefsEditor.putInt("cornerBottomLeftBorderSize", 0);
                    }
                    if (prefs.getInt("cornerBottomRightBorderSize", 0) == 0) {
                        prefsEditor.putInt("cornerBottomRightBorderSize", 0);
                    }
                }
            }
        }
        // Persists the version markers and every staged migration edit in one write. Until this
        // call the puts above are only staged in the editor.
        prefsEditor.commit();
    }

    void showUpdateInfo() {
        showMessageDialog(R.string.update, R.string.update_info);
    }

    /**
     * Reuses the popup layout with the negative button as backup and the positive as restore.
     * Restore is refused through option 3 while serviceRunning is true, a value last updated in
     * onResume.
     */
    void showStorageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_popup);
        TextView tvDialogTitle = (TextView) dialog.findViewById(R.id.textview_dialog_title);
        tvDialogTitle.setText(R.string.data);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.textview_dialog);
        tvMessage.setText(R.string.storage_message);
        final Button negativeButton = (Button) dialog.findViewById(R.id.button_negative);
        negativeButton.setText(R.string.storage_backup);
        Button positiveButton = (Button) dialog.findViewById(R.id.button_positive);
        positiveButton.setText(R.string.storage_restore);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 설정 데이터 백업
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    new BackupTask().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (serviceRunning) {
                    // 접근성 사용으로 복원을 할 수 없습니다
                    showPermissionDialog(3);

                } else {
                    try {
                        // 설정 데이터 복원
                        new RestoreTask().execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Edits eight per-area flags that default to true when unset. Tapping a row toggles its
     * checkbox, Save commits all eight at once, and Cancel discards every change.
     */
    void showDisableAreaDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_disable_area, null);
        // 체크 박스 준비
        final CheckBox cbBrightnessBar = (CheckBox) layout.findViewById(R.id.checkbox_brightness_bar);
        final CheckBox cbBottomBar = (CheckBox) layout.findViewById(R.id.checkbox_bottom_bar);
        final CheckBox cbLeftBar = (CheckBox) layout.findViewById(R.id.checkbox_left_bar);
        final CheckBox cbRightBar = (CheckBox) layout.findViewById(R.id.checkbox_right_bar);
        final CheckBox cbTopLCorner = (CheckBox) layout.findViewById(R.id.checkbox_top_l_corner);
        final CheckBox cbTopRCorner = (CheckBox) layout.findViewById(R.id.checkbox_top_r_corner);
        final CheckBox cbBottomLCorner = (CheckBox) layout.findViewById(R.id.checkbox_bottom_l_corner);
        final CheckBox cbBottomRCorner = (CheckBox) layout.findViewById(R.id.checkbox_bottom_r_corner);
        // 저장된 개별 영역 비활성화 옵션 불러오기
        cbBrightnessBar.setChecked(prefs.getBoolean("disableBrightnessBar", true));
        cbBottomBar.setChecked(prefs.getBoolean("disableBottomBar", true));
        cbLeftBar.setChecked(prefs.getBoolean("disableLeftBar", true));
        cbRightBar.setChecked(prefs.getBoolean("disableRightBar", true));
        cbTopLCorner.setChecked(prefs.getBoolean("disableTopLCorner", true));
        cbTopRCorner.setChecked(prefs.getBoolean("disableTopRCorner", true));
        cbBottomLCorner.setChecked(prefs.getBoolean("disableBottomLCorner", true));
        cbBottomRCorner.setChecked(prefs.getBoolean("disableBottomRCorner", true));
        // View Clicks
        layout.findViewById(R.id.linear_brightness_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBrightnessBar.setChecked(!cbBrightnessBar.isChecked());
            }
        });
        layout.findViewById(R.id.linear_bottom_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBottomBar.setChecked(!cbBottomBar.isChecked());
            }
        });
        layout.findViewById(R.id.linear_left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbLeftBar.setChecked(!cbLeftBar.isChecked());
            }
        });
        layout.findViewById(R.id.linear_right_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbRightBar.setChecked(!cbRightBar.isChecked());
            }
        });
        layout.findViewById(R.id.linear_top_left_corner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbTopLCorner.setChecked(!cbTopLCorner.isChecked());
            }
        });
        layout.findViewById(R.id.linear_top_right_corner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbTopRCorner.setChecked(!cbTopRCorner.isChecked());
            }
        });
        layout.findViewById(R.id.linear_bottom_left_corner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBottomLCorner.setChecked(!cbBottomLCorner.isChecked());
            }
        });
        layout.findViewById(R.id.linear_bottom_right_corner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbBottomRCorner.setChecked(!cbBottomRCorner.isChecked());
            }
        });
        // 개별영역 비활성화 설정 창 표시
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setView(layout)
                .setTitle(R.string.disable_application_area)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 선택한 영역 저장
                        prefsEditor.putBoolean("disableBrightnessBar", cbBrightnessBar.isChecked());
                        prefsEditor.putBoolean("disableBottomBar", cbBottomBar.isChecked());
                        prefsEditor.putBoolean("disableLeftBar", cbLeftBar.isChecked());
                        prefsEditor.putBoolean("disableRightBar", cbRightBar.isChecked());
                        prefsEditor.putBoolean("disableTopLCorner", cbTopLCorner.isChecked());
                        prefsEditor.putBoolean("disableTopRCorner", cbTopRCorner.isChecked());
                        prefsEditor.putBoolean("disableBottomLCorner", cbBottomLCorner.isChecked());
                        prefsEditor.putBoolean("disableBottomRCorner", cbBottomRCorner.isChecked());
                        prefsEditor.commit();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 백업 작업을 처리하는 클래스
     */
    private class BackupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Runs on the UI thread before doInBackground and replaces progressDialog. A failure to
         * show it is printed, and the backup still runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.backing_up));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 설정 데이터 백업 작업
            boolean success = false;
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ?> entries : prefs.getAll().entrySet()) {
                try {
                    json.putOpt(entries.getKey(), entries.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                json.remove("additional_gesture");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String jsonString = json.toString();
            try {
                File myFile = new File(new File(Environment.getExternalStorageDirectory(), "/Download") + "/Gesture_Bar.DB");
                FileOutputStream fOut = new FileOutputStream(myFile);
                try {
                    // getBytes uses the platform default charset, and RestoreTask reads back
                    // through an InputStreamReader with the same default.
                    fOut.write(jsonString.getBytes());
                } finally {
                    fOut.close();
                }
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (success) {
                Toast.makeText(appContext, getResources().getString(R.string.storage_backup_success), Toast.LENGTH_LONG).show();
                // Review!
                if (prefs.getInt("openCount", 0) < 10) {
                    prefsEditor.putInt("openCount", 0).commit();
                    showReviewDialog();
                }
            } else {
                Toast.makeText(appContext, getResources().getString(R.string.storage_backup_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * 설정 백업 파일을 불러 환경 설정 복원 실행
     */
    private class RestoreTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.restoring));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // 복원 작업
            StringBuffer result = new StringBuffer();
            try {
                File myFile = new File(new File(Environment.getExternalStorageDirectory(), "/Download") + "/Gesture_Bar.DB");
                FileInputStream fis = new FileInputStream(myFile);
                BufferedReader myReader = new BufferedReader(new InputStreamReader(fis));
                String aDataRow;
                try {
                    while ((aDataRow = myReader.readLine()) != null) {
                        result.append(aDataRow);
                    }
                } finally {
                    myReader.close();
                    fis.close();
                }
            } catch (Exception e) {
                // 파일이 없는 경우
                e.printStackTrace();
                return 1;
            }

            JSONObject json;
            try {
                json = new JSONObject(result.toString());
                if (json == null) {
                    // 파일 변조
                    return 2;
                } else {
                    // Existing preferences are cleared only after the content parses, so a missing
                    // or corrupt file leaves current settings unchanged.
                    prefsEditor.clear();
                }
            } catch (Exception e) {
                // 파일 변조
                e.printStackTrace();
                return 3;
            }
            // Only String, Boolean, Integer and Long values are written back, and any other JSON
            // type is skipped. A string additional_gesture entry is also skipped, mirroring its
            // removal during backup.
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = json.opt(key);
                if (value instanceof String) {
                    if (!key.equals("additional_gesture")) {
                        prefsEditor.putString(key, (String) value);
                    }
                } else if (value instanceof Boolean) {
                    prefsEditor.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    prefsEditor.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    prefsEditor.putLong(key, (Long) value);
                }
            }
            // Commits the clear and every restored value together, so keys that are absent from
            // the file stay removed.
            prefsEditor.commit();
            // 복원 성공
            return 0;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On success, migrateSettings runs before refreshUi because the restored file carries
            // its own version markers. An older backup is therefore migrated, and may show the
            // update info, before the UI reads it. If either call throws, a toast is shown
            // instead.
            switch (resultCode) {
                case 0: // 성공
                    try {
                        showRestoreTip();
                        // 환경 설정 UI 갱신
                        migrateSettings();
                        refreshUi();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(appContext, getResources().getString(R.string.storage_restore_restart), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1: // 파일 없음
                    Toast.makeText(appContext, getResources().getString(R.string.storage_file_no), Toast.LENGTH_LONG).show();
                    break;
                case 2: // 파일 변조
                    Toast.makeText(appContext, getResources().getString(R.string.storage_file_cracked), Toast.LENGTH_LONG).show();
                    break;
                case 3: // 파일 변조
                    Toast.makeText(appContext, getResources().getString(R.string.storage_file_cracked), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Non-cancelable notice shown first after a successful restore. Its single OK button only
     * closes it.
     */
    void showRestoreTip() {
        // 안내 메시지
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setCancelable(false)
                .setTitle(R.string.please_read)
                .setMessage(R.string.storage_restore_permission_info)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Non-cancelable. "Next time" leaves openCount as the backup left it, 0, so the next
     * successful backup asks again. The other two buttons set it to 20, above the threshold of 10.
     */
    public void showReviewDialog() {
        // Review!
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this).setCancelable(false)
                .setTitle(R.string.review_title)
                .setMessage(R.string.review_message)
                .setPositiveButton(R.string.go_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 리뷰 작성 유도, 이후에 다이얼로그 미표시
                        goToStoreReview();
                    }
                })
                .setNegativeButton(R.string.next_time, null)
                .setNeutralButton(R.string.dont_show, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 이후에 다이얼로그 미표시
                        prefsEditor.putInt("openCount", 20).commit();
                    }
                })
                .show();
    }

    /**
     * Reached from the review row regardless of openCount. It changes the count only when the
     * store option runs goToStoreReview.
     */
    void showSecondReviewDialog() {
        // Review!
        new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.review_title)
                .setMessage(R.string.review_message2)
                .setPositiveButton(R.string.go_review, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 리뷰 작성 유도
                        goToStoreReview();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.email, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 이메일 보내기
                        sendEmail("Gesture Bar - 제스처 바");
                    }
                })
                .show();
    }

    void goToStoreReview() {
        // 이후에 다이얼로그 미표시
        prefsEditor.putInt("openCount", 20).commit();
        openUrl("https://play.google.com/store/apps/details?id=com.app.skillist.gesturebar");
    }

    void sendEmail(String subject) {
        String recipient = "support@app.example";
        // ACTION_SENDTO with a mailto URI limits the chooser to email apps. Only the recipient and
        // subject are filled in.
        Uri uri = Uri.fromParts("mailto", recipient, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.email)));
    }

    void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Opens the link in its own task. An exception, such as none when no app can handle
            // the link, is printed and ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pushes the value to the service only while it runs. Otherwise the preference saved by the
     * caller is the only record of the change.
     */
    void setFullScreenHide(boolean hide) {
        // 전체화면 자동 감지 숨김
        try {
            if (GestureAccessibilityService.appContext != null) {
                GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.appContext;
                service.setFullScreenHide(hide);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 앱 리스트를 불러오고 선택하기를 처리하는 클래스
     */
    private class AppSelectionTask extends AsyncTask<Void, Void, Void> {
        /**
         * Kept on the task so the Save listener reads each item's state at the moment Save is
         * pressed.
         */
        ArrayAdapter<AppItem> adapter;

        @Override
        protected void onPreExecute() {
            try {
                super.onPreExecute();
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.loading));
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // 앱 리스트 불러오기 작업
            String savedDisabledApps = prefs.getString("disableApplication", "");
            installedApps = new ArrayList<AppItem>();
            PackageManager pm = getPackageManager();
            List<ApplicationInfo> installedAppInfos
                = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : installedAppInfos) {
                if (pm.getLaunchIntentForPackage(info.packageName) != null) {
                    try {
                        String pkgName = info.packageName;
                        if (!pkgName.equals("com.app.skillist.gesturebar")) {
                            String appName = pm.getApplicationLabel(info).toString();
                            Drawable appIcon = pm.getApplicationIcon(info.packageName);
                            // The saved list ends each entry with a comma, for example "a.b,c.d,".
                            // Prefixing a comma gives ",a.b,c.d,", so a search for ",c.d," matches
                            // only a whole entry, and a package named "c" does not match inside
                            // "c.d".
                            installedApps.add(new AppItem(appName, appIcon, pkgName, ("," + savedDisabledApps).contains("," + pkgName + ",")));
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Sorts by uppercased label, so case does not affect the order shown to the user.
            Collections.sort(installedApps, new AppNameComparator());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // 앱 리스트 표시 및 선택
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The adapter is built only after doInBackground has finished filling
                // installedApps, so it never sees a partial list.
                adapter = new AppListAdapter(MainActivity.this, installedApps);
                new android.support.v7.app.AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.disable_application)
                    .setAdapter(adapter, null)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 선택한 앱 분류 저장
                            StringBuffer disabledApps = new StringBuffer();
                            // Rebuilds the whole list in display order, with a trailing comma
                            // after each entry. An empty selection stores an empty string, which
                            // enables every app again.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                AppItem item = adapter.getItem(i);
                                if (item.isDisabled()) {
                                    disabledApps.append(item.getPackageName() + ",");
                                }
                            }
                            prefs.edit().putString("disableApplication", disabledApps.toString()).commit();
                            try {
                                if (GestureAccessibilityService.appContext != null) {
                                    GestureAccessibilityService service = (GestureAccessibilityService) GestureAccessibilityService.appContext;
                                    // Asks the running service to reload its list, so the change
                                    // takes effect at once.
                                    service.loadDisabledApps();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .setNeutralButton(R.string.disable_application_area, null)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            canOpenAppList = true;
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismiss fires for Save, Cancel and back alike, and each resets the
                            // flag so the list can be opened again.
                            canOpenAppList = true;
                        }
                    })
                    .show()
                    .getButton(DialogInterface.BUTTON_NEUTRAL)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDisableAreaDialog();
                        }
                    });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compares uppercased labels, giving a case-insensitive order. Because Collections.sort is
         * stable, apps with equal labels keep their listing order.
         */
        class AppNameComparator implements Comparator<AppItem> {
            public int compareNames(AppItem app1, AppItem app2) {
                String name1 = app1.getName().toUpperCase();
                String name2 = app2.getName().toUpperCase();
                return name1.compareTo(name2);
            }

            @Override
            public int compare(AppItem lhs, AppItem rhs) {
                return compareNames(lhs, rhs);
            }
        }
    }
}
