/*
 * Hides the navigation bar while the service runs. It does this by adding a zero-width,
 * full-height black overlay window whose system UI visibility requests immersive-sticky mode with
 * navigation hidden. The overlay is added in onCreate and removed in onDestroy, which first
 * restores normal visibility. The static appContext is non-null only while an instance is alive.
 */
package com.app.skillist.gesturebar.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.app.skillist.gesturebar.etc.EventLogger;

public class ImmersiveModeService extends android.app.Service {
	static Context appContext = null;
	WindowManager windowManager;
	View overlayView;
	String logTag = "ImmersiveModeService";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Not sticky, so the system does not recreate the service after killing it.
		return android.app.Service.START_NOT_STICKY;
	}

	void addOverlay() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		overlayView = new View(this);
		overlayView.setBackgroundColor(Color.BLACK);
		overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
			View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
			View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows below it.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			0
			, WindowManager.LayoutParams.MATCH_PARENT
			, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
			, WindowManager.LayoutParams.FLAG_FULLSCREEN
		    | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
			| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
			, PixelFormat.TRANSLUCENT
		);
		windowManager.addView(overlayView, params);
		EventLogger.logEvent(logTag, "immersive view 추가");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		addOverlay();
	}

	@Override
	public void onDestroy() {
		try
		{
			// Visibility is reset before removal so the bars come back. A failure, such as the
			// view never having been added, is only logged.
			overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			windowManager.removeView(overlayView);
			EventLogger.logEvent(logTag, "Immersive view 제거");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		appContext = null;
		super.onDestroy();
	}
}
