/*
 * Right-edge variant of the edge screen. It keeps the base layout, makes a left swipe toggle the
 * mode and a right swipe dismiss, and loads its own slide animations. It also opens the app or
 * contact pickers for a slot tagged with the right side.
 */
package com.app.skillist.gesturebar.service;

import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;

public class EdgeScreenRightService extends EdgeScreenService {
	@Override
	void loadSlideAnimations() {
		slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.show_left_swipe);
		// isSwitching is true only while the slide-in animation runs.
		slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isSwitching = true;
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isSwitching = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_right_swipe);
	}

	@Override
	void onSwipeLeft() {
		toggleMode();
	}

	@Override
	void onSwipeRight() {
		dismiss();
	}

	@Override
	void openAppPicker(String slotKey) {
		Intent intent =	new Intent(context, SelectApplicationActivity.class);
		intent.putExtra("applicationNum", slotKey);
		intent.putExtra("where", "right");
		// The first start omits FLAG_ACTIVITY_NEW_TASK; if that throws, as it can from a
		// non-activity context, the call is retried with the flag.
		try {
			startActivity(intent);
		} catch (AndroidRuntimeException ex){
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	void openContactPicker(String slotKey) {
		Intent intent =	new Intent(context, SelectContactActivity.class);
		// Same extras pattern as the app picker, with the slot key under contactNum.
		intent.putExtra("contactNum", slotKey);
		intent.putExtra("where", "right");
		try
		{
			startActivity(intent);
		}
		catch (AndroidRuntimeException ex)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
}
