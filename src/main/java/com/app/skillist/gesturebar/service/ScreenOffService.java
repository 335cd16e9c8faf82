/*
 * onCreate registers for screen-off broadcasts, adds the full-screen overlay and only then lowers
 * the timeout, so a failed overlay never leaves the short timeout behind. A key reaching the
 * overlay and the screen turning off both end the session through finishScreenOff. onDestroy runs
 * the same restore again, which the timeoutLowered flag and the nulled view turn into a no-op.
 * onStartCommand keeps no state and only returns the restart mode.
 */
package com.app.skillist.gesturebar.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.app.skillist.gesturebar.etc.EventLogger;
import com.app.skillist.gesturebar.etc.ScreenOffView;

/**
 * Covers the whole screen with view_screen_off and lowers the system screen-off timeout so the
 * screen goes off soon. A key press or the screen going off puts the user's timeout back, removes
 * the view and stops the service. Needs write-settings access, which the caller checks first.
 */
public class ScreenOffService extends android.app.Service {
	/**
	 * The shortest timeout requested. The system still applies its own minimum, so the actual
	 * delay can be longer.
	 */
	static final int SHORT_TIMEOUT = 1000;
	/**
	 * Both are set by addOverlay. screenOffView is nulled once removed, and restoreScreen uses
	 * that as its run-once guard.
	 */
	WindowManager windowManager;
	ScreenOffView screenOffView;
	/**
	 * The user's timeout, read before it is lowered. timeoutLowered is true only while the short
	 * value is in place, so the restore writes it back once and never writes an unread value.
	 */
	int savedTimeout;
	boolean timeoutLowered = false;
	String logTag = "ScreenOffService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not restarted by the system after being killed.
		return android.app.Service.START_NOT_STICKY;
	}

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				EventLogger.logEvent(logTag, "화면 꺼짐");
				finishScreenOff();
			}
		}
	};

	void addOverlay() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		screenOffView = new ScreenOffView(this);
		// Set before the view is added, since the view calls it without a null check.
		screenOffView.setLockKeyEventCallbackListener(new ScreenOffView.KeyEventCallback() {
			@Override
			public void onKeyEvent(KeyEvent event) {
				EventLogger.logEvent(logTag, "키 입력 " + event.getKeyCode());
				finishScreenOff();
			}
		});
		// Focusable (no NOT_FOCUSABLE flag) so key presses reach the view.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT
			, WindowManager.LayoutParams.MATCH_PARENT
			, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
			, WindowManager.LayoutParams.FLAG_FULLSCREEN
			| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			, PixelFormat.TRANSLUCENT
		);
		windowManager.addView(screenOffView, params);
		EventLogger.logEvent(logTag, "screen off view 추가");
	}

	void lowerTimeout() {
		try
		{
			// If the setting has never been written, 30000 ms is taken as the user's value and
			// written back later.
			savedTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
			Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, SHORT_TIMEOUT);
			// Set only after both calls succeed. If putInt throws, the flag stays false and the
			// restore leaves the setting alone, even though savedTimeout was already read.
			timeoutLowered = true;
		}
		catch (Exception ex)
		{
			// Without write access nothing was changed, so there is nothing to put back.
			ex.printStackTrace();
		}
	}

	/**
	 * Puts the user's timeout back and removes the view. Safe to call more than once.
	 */
	void restoreScreen() {
		if (timeoutLowered) {
			// Cleared before the write, so a second call does nothing even if this write throws.
			timeoutLowered = false;
			try
			{
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, savedTimeout);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (screenOffView != null) {
			try
			{
				windowManager.removeView(screenOffView);
				EventLogger.logEvent(logTag, "screen off view 제거");
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// Nulled even when removeView throws, so a later call does not try again.
			screenOffView = null;
		}
	}

	void finishScreenOff() {
		restoreScreen();
		// restoreScreen runs before stopSelf. onDestroy then calls it again and finds nothing left
		// to undo.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before anything that can fail, so the unregister in onDestroy has a
		// registration to remove on every path, including the early stopSelf.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		try
		{
			addOverlay();
		}
		catch (Exception ex)
		{
			// Without the overlay nothing would bring the timeout back on a key press, so it is
			// left alone and the service ends.
			ex.printStackTrace();
			screenOffView = null;
			stopSelf();
			return;
		}
		lowerTimeout();
	}

	@Override
	public void onDestroy() {
		try
		{
			unregisterReceiver(screenReceiver);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		restoreScreen();
		super.onDestroy();
	}
}
