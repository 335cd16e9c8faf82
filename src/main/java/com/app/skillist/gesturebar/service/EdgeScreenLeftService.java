/*
 * Left-edge variant of the edge screen. It reuses the base panel but places the info column at the
 * end and the scroll list at the start. It swaps swipe meanings so a left swipe dismisses and a
 * right swipe toggles the mode, and it loads its own slide animations. Its picker methods open the
 * app or contact selection screen for a slot, tagged with the left side.
 */
package com.app.skillist.gesturebar.service;

import android.content.Intent;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;
import com.app.skillist.gesturebar.activity.SelectApplicationActivity;
import com.app.skillist.gesturebar.activity.SelectContactActivity;

public class EdgeScreenLeftService extends EdgeScreenService {
	@Override
	protected void initScreenView() {
		// The base view must be built first, since this only replaces the layout params on its
		// children.
		super.initScreenView();
		FrameLayout.LayoutParams infoParams =new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.MATCH_PARENT,
			Gravity.END);
		screenView.findViewById(R.id.linear_info).setLayoutParams(infoParams);
		FrameLayout.LayoutParams scrollParams =new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.WRAP_CONTENT,
			FrameLayout.LayoutParams.MATCH_PARENT,
			Gravity.START);
		screenView.findViewById(R.id.scroll_view).setLayoutParams(scrollParams);
	}

	@Override
	void loadSlideAnimations() {
		slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.show_right_swipe);
		// isSwitching stays true from the start to the end of the slide-in animation; no listener
		// is set on the slide-out animation.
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
		slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_left_swipe);
	}

	@Override
	void onSwipeLeft() {
		dismiss();
	}

	@Override
	void onSwipeRight() {
		toggleMode();
	}

	@Override
	void openAppPicker(String slotKey) {
		Intent intent =	new Intent(context, SelectApplicationActivity.class);
		intent.putExtra("applicationNum", slotKey);
		intent.putExtra("where", "left");
		// Starting without a new-task flag can throw when the context is not an activity; the
		// retry adds FLAG_ACTIVITY_NEW_TASK.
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
		intent.putExtra("contactNum", slotKey);
		intent.putExtra("where", "left");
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
