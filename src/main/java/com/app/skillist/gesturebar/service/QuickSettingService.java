/*
 * Drives a Quick Settings tile that toggles the gesture service's pause notification. Other code
 * calls requestTileUpdate with a tile state, which is kept in a static field until the system
 * binds the tile and calls onStartListening to apply it. A tap flips the tile and shows or cancels
 * the pause notification through the running GestureAccessibilityService. When that service is not
 * running, a tap sends the user to accessibility settings instead.
 */
package com.app.skillist.gesturebar.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.app.skillist.gesturebar.R;

public class QuickSettingService extends android.service.quicksettings.TileService {
	/**
	 * Holds a pending Tile state. The value 0, Tile.STATE_UNAVAILABLE, matches no case in
	 * onStartListening, so it means nothing is pending.
	 */
	static int tileState = 0;

	public static void requestTileUpdate(int state, Context context) {
		tileState = state;
		// Asks the system to start listening on the tile, which leads to onStartListening reading
		// tileState.
		android.service.quicksettings.TileService.requestListeningState(
			context.getApplicationContext(),
			new ComponentName(context,QuickSettingService.class));
	}

	void setTileActive() {
		android.service.quicksettings.Tile tile = getQsTile();
		if(tile != null)
			setTileState(tile, android.service.quicksettings.Tile.STATE_ACTIVE);
	}


	void setTileState(android.service.quicksettings.Tile tile, int state) {
		tile.setState(state);
		tile.updateTile();
	}


	void setTileInactive() {
		android.service.quicksettings.Tile tile = getQsTile();
		if(tile != null)
			setTileState(tile, android.service.quicksettings.Tile.STATE_INACTIVE);
	}

	/**
	 * Clearing the pending state means a later listening callback applies a requested state only
	 * once.
	 */
	void resetState() {
		tileState = 0;
		onStopListening();
	}

	@Override
	public void onClick() {
		android.service.quicksettings.Tile tile = getQsTile();
		if(tile != null) {
			if(GestureAccessibilityService.appContext == null) {
				Toast.makeText(this, R.string.accessibility_on2, Toast.LENGTH_SHORT).show();
				setTileState(tile, android.service.quicksettings.Tile.STATE_INACTIVE);
				startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
			else {
				// The tile state is the toggle: a tap on an inactive tile activates it and cancels
				// the pause notification, and a tap on an active tile deactivates it and shows the
				// notification.
				switch (tile.getState()) {
					case android.service.quicksettings.Tile.STATE_INACTIVE:
						setTileState(tile, android.service.quicksettings.Tile.STATE_ACTIVE);
						try {
							if(GestureAccessibilityService.appContext != null)
								((GestureAccessibilityService)GestureAccessibilityService.appContext).cancelPauseNotification();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;
					case android.service.quicksettings.Tile.STATE_ACTIVE:
						setTileState(tile, android.service.quicksettings.Tile.STATE_INACTIVE);
						try {
							if(GestureAccessibilityService.appContext != null)
								((GestureAccessibilityService)GestureAccessibilityService.appContext).showPauseNotification(27);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						break;
				}
				onStopListening();
			}
		}
	}

	@Override
	public void onStartListening() {
		super.onStartListening();
		switch (tileState) {
			case android.service.quicksettings.Tile.STATE_ACTIVE:
				setTileActive();
				resetState();
				break;
			case android.service.quicksettings.Tile.STATE_INACTIVE:
				setTileInactive();
				resetState();
				break;
		}
	}


	@Override
	public void onTileAdded() {
		super.onTileAdded();
		// A newly added tile starts inactive when the accessibility service is not running or the
		// pause notification is showing.
		if(GestureAccessibilityService.appContext == null || GestureAccessibilityService.notificationShown) {
			setTileInactive();
		}
		else {
			try {
				setTileActive();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				setTileInactive();
			}
		}
	}
}
