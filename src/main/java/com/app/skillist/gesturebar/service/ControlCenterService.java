/*
 * Shows a control-center dialog as a system overlay with toggles for Wi-Fi, Bluetooth, sync and
 * auto-rotation, media buttons, and brightness and media-volume sliders. onCreate builds it only
 * when the app may write system settings; otherwise it sends the user to the permission screen and
 * stops. Button taps are forwarded as action codes to the running GestureAccessibilityService,
 * while the sliders write brightness and volume directly. The service lives as long as the dialog:
 * screen-off, home, recents or a ringing call lead to dismissal or stopSelf, and onDismiss stops
 * the service.
 */
package com.app.skillist.gesturebar.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.etc.EventLogger;

import org.apache.commons.lang3.StringUtils;

public class ControlCenterService extends Service implements DialogInterface.OnDismissListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Static handle to the live instance, set only after the permission check passes and cleared
	 * in onDestroy. The icon setters load drawables through it, so it must be set before
	 * showControlCenter runs.
	 */
	static Context appContext = null;
	ImageButton wifiButton, bluetoothButton, syncButton, rotationButton, pauseButton;
	android.support.v7.app.AlertDialog dialog;
	AudioManager audioManager;
	String logTag = "ControlCenter";
	/**
	 * mediaChanged records that updateMediaIcon saw the playing state flip since the last pause
	 * tap. mediaPlaying is the state the pause button currently shows, and it starts as not
	 * playing.
	 */
	boolean mediaChanged = false;
	boolean mediaPlaying = false;

	void registerScreenReceiver() {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

			registerReceiver(screenReceiver, filter);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Turning the screen off closes the dialog, which through onDismiss also stops the
			// service.
			if (StringUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
				dismissDialog();
			}else if (StringUtils.equals(action, Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra("reason");
				EventLogger.logEvent(logTag, "버튼 이벤트 받음" + reason);
				if (reason != null) {
					EventLogger.logEvent(logTag, reason);
					// Only the home and recents reasons close the dialog; other system-dialog
					// closes, or one with no reason extra, leave it open.
					if (StringUtils.equals(reason, "recentapps") ||
						    StringUtils.equals(reason, "homekey")) {
						dismissDialog();
					}
				}
			}
		}
	};

	/**
	 * Any nonzero accelerometer-rotation value shows the on icon; only 0 shows off.
	 */
	void setRotationIcon(int setting) {

		if(setting == 0)
			rotationButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_auto_rotation_off));
		else
			rotationButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_auto_rotation_on));
	}

	void setWifiIcon(boolean wifiOn) {
		if(wifiOn)
			wifiButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_wifi_on));
		else
			wifiButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_wifi_off));
	}

	PhoneStateListener phoneStateListener;

	void listenPhoneState() {
		phoneStateListener = new PhoneStateListener() {

			// Only ringing acts: stopSelf ends the service, and onDestroy then dismisses the
			// overlay.
			public void onCallStateChanged(int state, String incomingNumber) {
				switch(state) {
					case TelephonyManager.CALL_STATE_IDLE: break;
					case TelephonyManager.CALL_STATE_OFFHOOK: break;
					case TelephonyManager.CALL_STATE_RINGING:
						EventLogger.logEvent(logTag, "벨소리 울리는 중");
						stopSelf();
						break;
					default:break;
				}
			}
		};

		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Polls playback after a pause tap. Each run waits 500 ms and calls updateMediaIcon. It
	 * reschedules while no change was seen, attempt is below 4 and the service is alive. So
	 * retryMediaCheck(1) gives at most four checks over about two seconds (attempts 1, 2, 3 and 4,
	 * with the last one not rescheduling).
	 */
	void retryMediaCheck(final int attempt) {
		// The Handler binds to the calling thread's looper, which is the main thread when this is
		// called from onClick.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mediaChanged) {
					updateMediaIcon();
					if(!mediaChanged && attempt < 4 && appContext != null)
						retryMediaCheck(attempt + 1);
				}
			}
		}, 500);
	}

	void setBluetoothIcon(boolean bluetoothOn) {
		if(bluetoothOn)
			bluetoothButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_bluetooth_on));
		else
			bluetoothButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_bluetooth_off));
	}

	@SuppressLint("RestrictedApi")
	void showControlCenter() {
		LayoutInflater inflater = (LayoutInflater)getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.dialog_control_center,null);
		// The ContextThemeWrapper applies the ControlCenter style to the dialog. The system-alert
		// window type lets a service, which has no activity window, show it over other apps.
		dialog = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(this,R.style.ControlCenter)).setView(contentView).create();
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().windowAnimations = R.style.ControlCenterAnimation;
		dialog.setOnDismissListener(this);
		dialog.show();
		// The width is applied after show() from a copy of the current attributes: 80 percent of
		// the portrait width, so a width of 1080 gives 864 pixels.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = (int) (GestureAccessibilityService.portraitWidth * 0.8);
		dialog.getWindow().setAttributes(lp);

		wifiButton = (ImageButton)contentView.findViewById(R.id.button_wifi);
		wifiButton.setOnClickListener(this);
		// Each toggle's icon is set from the live system state when the dialog opens.
		setWifiIcon(isWifiOn());

		bluetoothButton = (ImageButton)contentView.findViewById(R.id.button_bluetooth);
		bluetoothButton.setOnClickListener(this);
		setBluetoothIcon(isBluetoothOn());


		syncButton = (ImageButton)contentView.findViewById(R.id.button_sync);
		syncButton.setOnClickListener(this);
		setSyncIcon(isSyncOn());
		rotationButton = (ImageButton)contentView.findViewById(R.id.button_rotation);
		rotationButton.setOnClickListener(this);
		setRotationIcon(getRotationSetting());

		try {
			// If the brightness setting does not exist, the lookup throws and the slider is left
			// without a range or listener.
			int initialValue = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS);
			SeekBar seekBar = (SeekBar)contentView.findViewById(R.id.seekbar_brightness);
			seekBar.setMax(255);
			// Progress is set before the listener is attached, so the initial value is not written
			// back to settings.
			seekBar.setProgress(initialValue);
			seekBar.setOnSeekBarChangeListener(this);
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		pauseButton = (ImageButton) contentView.findViewById(R.id.button_pause);
		pauseButton.setOnClickListener(this);
		// Because mediaPlaying starts false, this changes the icon only if music is already
		// playing.
		updateMediaIcon();
		contentView.findViewById(R.id.button_pre).setOnClickListener(this);
		contentView.findViewById(R.id.button_next).setOnClickListener(this);


		try
		{
			int initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekbar_media_volume);
			// The slider spans the stream's own volume steps, so progress maps one to one onto
			// volume indices.
			seekBar.setMax(maxVolume);
			seekBar.setProgress(initialVolume);
			seekBar.setOnSeekBarChangeListener(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	void setSyncIcon(boolean syncOn) {
		if(syncOn)
			syncButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_sync_on));
		else
			syncButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_sync_off));
	}

	@SuppressLint("RestrictedApi")
	boolean canWriteSettings() {
		// From Android 6.0, writing system settings needs a user grant; older releases grant it at
		// install, so true is returned.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return Settings.System.canWrite(getApplicationContext());
		}
		return true;
	}

	boolean isWifiOn() {
		WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}

	boolean isBluetoothOn() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter.isEnabled();
	}

	boolean isSyncOn() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	int getRotationSetting() {
		return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
	}


	/**
	 * Changes the icon only on a transition. Playing while the button shows play switches it to
	 * pause, and stopped while it shows pause switches it back. Each transition sets mediaChanged,
	 * which ends the retry polling.
	 */
	void updateMediaIcon() {
		try
		{
			if(audioManager.isMusicActive()) {
				if(!mediaPlaying) {
					pauseButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_media_pause));
					mediaPlaying = true;
					mediaChanged = true;
				}
			}
			else {
				if(mediaPlaying) {
					pauseButton.setBackground(ContextCompat.getDrawable(appContext, R.drawable.control_media_play));
					mediaPlaying = false;
					mediaChanged = true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}


	/**
	 * Does nothing when the dialog was never built or is already closed, so the several dismissal
	 * paths may call it more than once.
	 */
	void dismissDialog() {
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onClick(View v) {
		try
		{
			// action codes handled by GestureAccessibilityService.performAction
			int action = 0;
			switch (v.getId()) {
				case R.id.button_wifi: action = 53; break;
				case R.id.button_bluetooth: action = 54; break;
				case R.id.button_sync: action = 55; break;
				case R.id.button_rotation: action = 57; break;
				case R.id.button_pre : action = 32; break;
				case R.id.button_pause:
					action = 30;
					// Clears mediaChanged before polling so the retries look for a fresh
					// transition after this tap.
					mediaChanged = false;
					retryMediaCheck(1);
					break;
				case R.id.button_next : action = 33; break;
			}
			((GestureAccessibilityService)GestureAccessibilityService.appContext).performAction(action, null,null);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if(canWriteSettings())
		{
			// appContext and audioManager are set before the dialog is built because the icon
			// setters and the volume slider read them.
			appContext = this;
			audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
			registerScreenReceiver();
			listenPhoneState();
			showControlCenter();
		}
		else
		{
			((GestureAccessibilityService)GestureAccessibilityService.appContext).showActionToast(R.string.permission_control_center);
			// Opens the system screen where the user can let this package modify system settings.
			// The new-task flag is needed when starting an activity from a service.
			Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clearing it stops pending media polls. Unregistering can fail when registration never
		// happened, as on the no-permission path, where no phone listener was made either.
		appContext = null;
		dismissDialog();
		if (phoneStateListener != null)
			((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		try
		{
			unregisterReceiver(screenReceiver);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		stopSelf();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (seekBar.getId())
		{
			case R.id.seekbar_brightness :
				try
				{
					// Brightness is written on every slider change, in the range 0 to 255.
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, progress);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			break;
			// Flags 0 sets the music volume without showing the system volume panel.
			case R.id.seekbar_media_volume : audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
