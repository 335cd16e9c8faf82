/*
 * Draws up to five touch-sensitive overlay windows (a bottom bar, a left and a right edge bar, and
 * two bottom corners) and turns touches on them into configured actions. Every view's touches go
 * through touchListener to onTouchDown, onTouchHold, onTouchRelease or onTouchCancel. These time
 * the press, classify its direction in detectSwipeGesture, and pick a per-bar, per-gesture code
 * loaded from the "setting" SharedPreferences. performGestureAction handles the hide, blackout and
 * hide-toggle codes here and hands every other code to the accessibility service held in
 * GestureAccessibilityService.appContext. Most state is static and shared: views, layout params,
 * hidden and long-pressed flags, and three Handlers per bar. initialize must run before anything
 * else, and it only runs when appContext is already set.
 */
package com.app.skillist.gesturebar.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.app.skillist.gesturebar.R;

import org.apache.commons.lang3.StringUtils;

public class GestureService extends Service
{	
	/**
	 * Action codes per bar and gesture, filled from preferences by loadBottomGestures,
	 * loadSideGestures and loadDelayedGestures. A code of 0 does nothing in performGestureAction.
	 * The "Wait" variants fire through the "additionalGesture" path, once the finger has stayed
	 * down for waitTimeMs, while the plain ones fire on release.
	 */
	static int bottomSwipeRightGesture, bottomSwipeLeftGesture, bottomSwipeUpWaitGesture, bottomSwipeLeftWaitGesture, bottomSwipeRightWaitGesture;
	static int leftSwipeUpGesture, leftSwipeDownGesture, leftSwipeRightGesture,  leftSwipeUpWaitGesture, leftSwipeDownWaitGesture, leftSwipeRightWaitGesture;
	static int rightSwipeUpGesture, rightSwipeDownGesture, rightSwipeLeftGesture, rightSwipeUpWaitGesture, rightSwipeDownWaitGesture, rightSwipeLeftWaitGesture;
	static int bottomLeftSwipeUpGesture, bottomLeftSwipeRightGesture, bottomLeftSwipeUpWaitGesture, bottomLeftSwipeRightWaitGesture;
	static int bottomRightSwipeUpGesture, bottomRightSwipeLeftGesture, bottomRightSwipeUpWaitGesture, bottomRightSwipeLeftWaitGesture;
	/**
	 * Set to this service in initialize and cleared in onDestroy, so outside code can tell whether
	 * the bars are set up.
	 */
	public static Context serviceContext = null;
	String logTag = "GestureService";
	/**
	 * Raw screen coordinates of the most recent ACTION_DOWN on any bar; detectSwipeGesture
	 * measures the finger's displacement from this point.
	 */
	float downX, downY;
	/**
	 * Wall-clock milliseconds of each bar's latest ACTION_DOWN, compared against waitTimeMs in
	 * hasHeldLongEnough.
	 */
	static long bottomPressTime, leftPressTime, rightPressTime, bottomLeftPressTime, bottomRightPressTime;
	/**
	 * Each bar has three handlers: one for the delayed long-press runnable, one for the 1000 ms
	 * fade to alpha 0, and one for the delayed restore after a temporary hide. Keeping them apart
	 * lets removeMessages(0) on one handler clear just that kind of pending work without dropping
	 * the others.
	 */
	static Handler bottomLongPressHandler = new Handler(), bottomFadeHandler = new Handler(), bottomVisibilityHandler = new Handler();
	static Handler leftLongPressHandler = new Handler(), leftFadeHandler = new Handler(), leftVisibilityHandler = new Handler();
	static Handler rightLongPressHandler = new Handler(), rightFadeHandler = new Handler(), rightVisibilityHandler = new Handler();
	static Handler bottomLeftLongPressHandler = new Handler(), bottomLeftFadeHandler = new Handler(), bottomLeftVisibilityHandler = new Handler();
	static Handler bottomRightLongPressHandler = new Handler(), bottomRightFadeHandler = new Handler(), bottomRightVisibilityHandler = new Handler();
	static WindowManager windowManager;
	static WindowManager.LayoutParams bottomParams, leftParams, rightParams, bottomLeftParams, bottomRightParams;
	static View bottomView, leftView, rightView, bottomLeftView, bottomRightView;
	/**
	 * True once a long press or a held gesture has fired for the current touch. onTouchHold then
	 * stops checking, and onTouchRelease swallows the release and resets the flag for the next
	 * touch.
	 */
	static boolean bottomLongPressed, leftLongPressed, rightLongPressed, bottomLeftLongPressed, bottomRightLongPressed;
	/**
	 * Set by toggleHiddenState and setBarsHidden. A hidden bar only has alpha 0 and stays laid
	 * out. setBarsAlpha, setFadeDisabled and onTouchDown skip hidden bars so they stay
	 * transparent.
	 */
	static boolean bottomHidden, leftHidden, rightHidden, bottomLeftHidden, bottomRightHidden;
	static int bottomLongPressGesture, bottomSingleTapGesture, bottomSwipeUpGesture;
	static int leftLongPressGesture, leftSingleTapGesture;
	static int rightLongPressGesture, rightSingleTapGesture;
	static int bottomLeftLongPressGesture, bottomLeftSingleTapGesture;
	static int bottomRightLongPressGesture, bottomRightSingleTapGesture;
	/**
	 * Assigned in initPreferences; every method that reads it depends on initialize having run
	 * first.
	 */
	SharedPreferences prefs;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so callers can only start the service.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// appContext is cast to GestureAccessibilityService throughout the class, so without it
		// the service stops itself instead of building any bars.
		if(GestureAccessibilityService.appContext!=null)
		{
			initialize();	
		}
		else
		{
			stopSelf();
		}        
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try
		{
				// Each remove method nulls its view in a finally block even if removeView throws,
				// so a pending 400 ms add runnable sees null and skips addView.
				removeBottomBar();
				removeLeftBar();
				removeRightBar();					
				removeBottomLeftCorner();
				removeBottomRightCorner();
			// Cleared only after the five removals, because each of them calls
			// windowManager.removeView.
			windowManager = null;
			serviceContext = null;
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If the process is killed, this asks the system to restart the service and deliver the
		// last intent again; the intent itself is not read.
		return START_REDELIVER_INTENT;
	}
	
	void initialize()
	{
		// The order matters: preferences must be loaded before the window manager and bars,
		// because the create methods and createLayoutParams (via getWindowType) read prefs.
		serviceContext = this;
		initPreferences();
		initWindowManager();
		createBottomBar();
		createSideBars();
		createCorners();
	}
	
	/**
	 * One listener is shared by all five views; the helpers tell the bars apart by comparing the
	 * view reference. Returning true consumes every event, so the following MOVE and UP events
	 * keep coming to the same view.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				
				onTouchDown(event, view);
				break;
				
			case MotionEvent.ACTION_UP:
				
				onTouchRelease(event, view);
				break;
			
			case MotionEvent.ACTION_MOVE:
				
				onTouchHold(event, view);
				break;	
				
			case MotionEvent.ACTION_CANCEL:
				
				onTouchCancel(view);
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Records where and when the press began, brings a visible bar back to full alpha if fading is
	 * on, and schedules a long-press runnable after longPressTimeMs. That runnable is removed by
	 * onTouchRelease or onTouchCancel if the finger lifts first, and by onTouchHold when a held
	 * gesture wins. Otherwise it fires the long-press action and marks the touch as consumed.
	 */
	void onTouchDown(MotionEvent event, final View view)
	{
		downX = event.getRawX();
		downY = event.getRawY();
		
		if(view == bottomView)
		{	
			bottomPressTime = System.currentTimeMillis();
			
			// Hidden bars are left transparent on touch; only visible ones get the pending fade
			// cancelled and alpha reset to 1.
			if(!bottomHidden)
			{
				if ( GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide )
				{
					cancelFade(view);
				}
			}
			
			// Setting bottomLongPressed inside the runnable makes onTouchRelease ignore the coming
			// ACTION_UP, so one touch cannot fire both the long press and a tap.
			// scheduleFadeIfEnabled restarts the fade that onTouchDown cancelled.
			bottomLongPressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleFadeIfEnabled(view);
					
					bottomLongPressed = true;
					
					performGestureAction(bottomLongPressGesture, view, "Bottom Long Press");
				}
			}, GestureAccessibilityService.longPressTimeMs);
		}
		else if(view == leftView)
		{	
			leftPressTime = System.currentTimeMillis();
			
			if(!leftHidden)
			{
				if ( GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide )
				{
					cancelFade(view);
				}
			}
			
			leftLongPressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleFadeIfEnabled(view);
					
					leftLongPressed = true;
					
					performGestureAction(leftLongPressGesture, view, "Left Long Press");
				}
			}, GestureAccessibilityService.longPressTimeMs);
		}
		else if(view == rightView)
		{	
			rightPressTime = System.currentTimeMillis();
			
			if(!rightHidden)
			{
				if ( GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide )
				{
					cancelFade(view);
				}
			}
			
			rightLongPressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleFadeIfEnabled(view);
					
					rightLongPressed = true;
					
					performGestureAction(rightLongPressGesture, view, "Right Long Press");
				}
			}, GestureAccessibilityService.longPressTimeMs);
		}
		else if(view == bottomLeftView)
		{
			bottomLeftPressTime = System.currentTimeMillis();
			
			if(!bottomLeftHidden)
			{
				if ( GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide )
				{
					cancelFade(view);
				}
			}
			
			bottomLeftLongPressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleFadeIfEnabled(view);
					
					bottomLeftLongPressed = true;
					
					performGestureAction(bottomLeftLongPressGesture, view, "Bottom Left Long Press");
				}
			}, GestureAccessibilityService.longPressTimeMs);
		}
		else if(view == bottomRightView)
		{
			bottomRightPressTime = System.currentTimeMillis();
			
			if(!bottomRightHidden)
			{
				if ( GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide )
				{
					cancelFade(view);
				}
			}

			bottomRightLongPressHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					scheduleFadeIfEnabled(view);
					
					bottomRightLongPressed = true;
					
					performGestureAction(bottomRightLongPressGesture, view, "Bottom Right Long Press");
				}
			}, GestureAccessibilityService.longPressTimeMs);
			
		}
	}
	
	/**
	 * A cancelled touch fires nothing: the flag is reset and the pending long-press runnable is
	 * dropped, so the next touch starts clean.
	 */
	void onTouchCancel(View view)
	{		
		if(view == bottomView)
		{
			bottomLongPressed = false;
			cancelBottomLongPress();
		}
		else if(view == leftView)
		{
			leftLongPressed = false;
			cancelLeftLongPress();
		}
		else if(view == rightView)
		{
			rightLongPressed = false;
			cancelRightLongPress();
		}
		else if(view == bottomLeftView)
		{
			bottomLeftLongPressed = false;
			cancelBottomLeftLongPress();
		}
		else if(view == bottomRightView)
		{
			bottomRightLongPressed = false;
			cancelBottomRightLongPress();
		}
	}
	
	/**
	 * On each MOVE, once the finger has been down for waitTimeMs with nothing fired yet, the
	 * movement so far is classified as an "additionalGesture" and fired once. Example: waitTimeMs
	 * 500, down at t=1000, MOVE at t=1600 with the finger 200 px above the start and
	 * swipeThreshold 100 gives swipeUp, so bottomSwipeUpWaitGesture runs. If the long-press
	 * runnable fired first, the flag is already true and nothing happens here.
	 */
	void onTouchHold(MotionEvent event, View view)
	{		
		if(view == bottomView && !bottomLongPressed)
		{
			if(hasHeldLongEnough(bottomPressTime))
			{
				bottomLongPressed = true;
				
				// The long-press runnable has to be dropped before the held gesture fires, or both
				// actions could run for one touch.
				cancelBottomLongPress();
				
				handleGesture(event, view, "additionalGesture");
			}
		}
		else if(view == leftView && !leftLongPressed)
		{
			if(hasHeldLongEnough(leftPressTime))
			{
				leftLongPressed = true;
				
				cancelLeftLongPress();
				
				handleGesture(event, view, "additionalGesture");
			}
		}
		else if(view == rightView && !rightLongPressed)
		{			
			if(hasHeldLongEnough(rightPressTime))
			{
				rightLongPressed = true;
				
				cancelRightLongPress();
				
				handleGesture(event, view, "additionalGesture");
			}
		}
		else if(view == bottomLeftView && !bottomLeftLongPressed)
		{			
			if(hasHeldLongEnough(bottomLeftPressTime))
			{
				bottomLeftLongPressed = true;
				
				cancelBottomLeftLongPress();
				
				handleGesture(event, view, "additionalGesture");
			}
		}
		else if(view == bottomRightView && !bottomRightLongPressed)
		{			
			if(hasHeldLongEnough(bottomRightPressTime))
			{
				bottomRightLongPressed = true;
				
				cancelBottomRightLongPress();
				
				handleGesture(event, view, "additionalGesture");
			}
		}
	}
	
	/**
	 * Compares against the wall clock with >=, so the boundary counts as held: start 1000, now
	 * 1500, waitTimeMs 500 gives true.
	 */
	boolean hasHeldLongEnough(long startTime)
	{
		boolean hasHeldLongEnough = false;
		
		long now = System.currentTimeMillis();
		
		if(now - startTime >= GestureAccessibilityService.waitTimeMs)
		{
			hasHeldLongEnough = true;
		}
		
		return hasHeldLongEnough;
	}
	
	/**
	 * If nothing has fired during the touch, the pending long press is dropped and the release is
	 * dispatched as a "defaultGesture", either a tap or a swipe. If something already fired, the
	 * release only resets the flag so the next touch is handled normally.
	 */
	void onTouchRelease(MotionEvent event, View view)
	{		
		if(view == bottomView)
		{
			if(!bottomLongPressed)
			{
				cancelBottomLongPress();
				
				handleGesture(event, view, "defaultGesture");
			}
			else
			{
				bottomLongPressed = false;
			}
		}
		else if(view == leftView)
		{
			if(!leftLongPressed)
			{
				cancelLeftLongPress();
				
				handleGesture(event, view, "defaultGesture");
			}
			else
			{
				leftLongPressed = false;
			}
		}
		else if(view == rightView)
		{
			if(!rightLongPressed)
			{
				cancelRightLongPress();
				
				handleGesture(event, view, "defaultGesture");
			}
			else
			{
				rightLongPressed = false;
			}
		}
		else if(view == bottomLeftView)
		{					
			if(!bottomLeftLongPressed)
			{
				cancelBottomLeftLongPress();
				
				handleGesture(event, view, "defaultGesture");
			}
			else
			{
				bottomLeftLongPressed = false;
			}
		}
		else if(view == bottomRightView)
		{			
			if(!bottomRightLongPressed)
			{
				cancelBottomRightLongPress();
				
				handleGesture(event, view, "defaultGesture");
			}
			else
			{
				bottomRightLongPressed = false;
			}
		}
	}
	
	/**
	 * Restarts the fade, classifies the displacement, then looks up the code for this view,
	 * direction and gestureType. Only the strings "defaultGesture" and "additionalGesture" match.
	 * A direction with no entry for the view, such as swipeUp handled but swipeDown on the bottom
	 * bar, does nothing.
	 */
	void handleGesture(MotionEvent event, View view, String gestureType)
	{
		scheduleFadeIfEnabled(view);
		
		// detectSwipeGesture assigns a type on every branch, so the string switch below never
		// receives null.
		String swipeType = detectSwipeGesture(event);
		
		switch(swipeType)
		{
		// A tap held past waitTimeMs without moving comes in as "additionalGesture" and runs the
		// view's long-press code, the same action the long-press runnable would run.
		case "singleTap":
			if(view == bottomView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomSingleTapGesture, view, "Bottom Single Tap");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomLongPressGesture, view, "Bottom Long Press");
				}
			}
			else if(view == leftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(leftSingleTapGesture, view, "Left Single Tap");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(leftLongPressGesture, view, "Left Long Press");
				}
			}
			else if(view == rightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(rightSingleTapGesture, view, "Right Single Tap");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(rightLongPressGesture, view, "Right Long Press");
				}
			}
			else if(view == bottomLeftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomLeftSingleTapGesture, view, "Bottom Left Single Tap");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomLeftLongPressGesture, view, "Bottom Left Long Press");
				}
			}
			else if(view == bottomRightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomRightSingleTapGesture, view, "Bottom Right Single Tap");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomRightLongPressGesture, view, "Bottom Right Long Press");
				}
			}
			break;
		case "swipeUp":
			
			if(view == bottomView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomSwipeUpGesture, view, "Bottom Swipe Up");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomSwipeUpWaitGesture, view, "Bottom Swipe Up & Wait");
				}
			}
			else if(view == leftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(leftSwipeUpGesture, view, "Left Swipe Up");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(leftSwipeUpWaitGesture, view, "Left Swipe Up & Wait");
				}
			}
			else if(view == rightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(rightSwipeUpGesture, view, "Right Swipe Up");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(rightSwipeUpWaitGesture, view, "Right Swipe Up & Wait");
				}
			}
			else if(view == bottomLeftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomLeftSwipeUpGesture, view, "Bottom Left Swipe Up");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomLeftSwipeUpWaitGesture, view, "Bottom Left Swipe Up & Wait");
				}
			}
			else if(view == bottomRightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomRightSwipeUpGesture, view, "Bottom Right Swipe Up");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomRightSwipeUpWaitGesture, view, "Bottom Right Swipe Up & Wait");
				}
			}
			
			break;
		// Only the side bars react to a downward swipe; the bottom bar and corners fall through
		// and nothing runs.
		case "swipeDown":
			
			if(view == leftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(leftSwipeDownGesture, view, "Left Swipe Down");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(leftSwipeDownWaitGesture, view, "Left Swipe Down & Wait");
				}
			}
			else if(view == rightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(rightSwipeDownGesture, view, "Right Swipe Down");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(rightSwipeDownWaitGesture, view, "Right Swipe Down & Wait");
				}
			}
			
			break;
		
		// A leftward swipe is handled on the bottom bar, the right bar and the bottom-right
		// corner; left and bottom-left have no code for it.
		case "swipeLeft":
			
			if(view == bottomView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomSwipeLeftGesture, view, "Bottom Swipe Left");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomSwipeLeftWaitGesture, view, "Bottom Swipe Left & Wait");
				}
			}
			else if(view == rightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(rightSwipeLeftGesture, view, "Right Swipe Left");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(rightSwipeLeftWaitGesture, view, "Right Swipe Left & Wait");
				}
			}
			else if(view == bottomRightView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomRightSwipeLeftGesture, view, "Bottom Right Swipe Left");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomRightSwipeLeftWaitGesture, view, "Bottom Right Swipe Left & Wait");
				}
			}
			
			break;
		// A rightward swipe is handled on the bottom bar, the left bar and the bottom-left corner,
		// mirroring the swipeLeft case.
		case "swipeRight":
			
			if(view == bottomView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomSwipeRightGesture, view, "Bottom Swipe Right");
				}
				else
				if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomSwipeRightWaitGesture, view, "Bottom Swipe Right & Wait");
				}
			}
			else if(view == leftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(leftSwipeRightGesture, view, "Left Swipe Right");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(leftSwipeRightWaitGesture, view, "Left Swipe Right & Wait");
				}
			}
			else if(view == bottomLeftView)
			{
				if(StringUtils.equals(gestureType, "defaultGesture"))
				{
					performGestureAction(bottomLeftSwipeRightGesture, view, "Bottom Left Swipe Right");
				}
				else if(StringUtils.equals(gestureType, "additionalGesture"))
				{
					performGestureAction(bottomLeftSwipeRightWaitGesture, view, "Bottom Left Swipe Right & Wait");
				}
			}
			
			break;
		}
	}
	
	/**
	 * Returns one of five type strings from the displacement since ACTION_DOWN. Screen y grows
	 * downward, so a negative diffY means the finger moved up. Within each quadrant the larger
	 * axis wins. Examples: (-50,-200) gives swipeUp, (-200,-50) gives swipeLeft, and a diagonal
	 * tie (-150,-150) gives swipeLeft.
	 */
	String detectSwipeGesture(MotionEvent event) {
		// The casts truncate toward zero, so a drift of -0.7 px counts as 0.
		int diffX = (int)(event.getRawX() - downX);
		int diffY = (int)(event.getRawY() - downY);
		
		String swipeType = null;
		
		// The bounds are strict: with swipeThreshold 50, a 49 px move on both axes is a tap, but
		// exactly 50 on either axis is a swipe.
		if(-GestureAccessibilityService.swipeThreshold < diffX && diffX < GestureAccessibilityService.swipeThreshold
									&&
			-GestureAccessibilityService.swipeThreshold < diffY && diffY < GestureAccessibilityService.swipeThreshold
		)
		{
			swipeType = "singleTap";
		}
		else
		{
			if(diffX <= 0) //left swipe up or bottom or down
			{
				if(diffY <= 0) //swipe up or swipe left
				{
					if(diffX > diffY) //swipe up
					{
						swipeType = "swipeUp";
					}
					else //swipe left
					{
						swipeType = "swipeLeft";
					}
				}
				else //swipe left or swipe down
				{
					// Here diffY > 0, so the test compares |diffX| with diffY: (-300,100) gives
					// swipeLeft, while a tie such as (-150,150) falls to swipeDown.
					if(diffX < -diffY) //swipe left
					{
						swipeType = "swipeLeft";
					}
					else //swipe down
					{
						swipeType = "swipeDown";
					}
				}
			}
			else //right swipe up or bottom or down
			{				
				// diffX > 0 here. A tie such as (120,120) gives swipeDown, and a purely horizontal
				// move with diffY 0 goes to the else branch and gives swipeRight.
				if(diffY > 0) //swipe down or swipe right
				{
					if(diffX > diffY) //swipe right
					{
						swipeType = "swipeRight";
					}
					else //swipe down
					{
						swipeType = "swipeDown";
					}
				}
				else //swipe right or swipe up
				{
					// With diffY <= 0 this asks whether the upward distance exceeds diffX:
					// (100,-300) gives swipeUp, and a tie (150,-150) gives swipeRight.
					if(diffX < -diffY) //swipe up
					{
						swipeType = "swipeUp";
					}
					else //swipe right
					{
						swipeType = "swipeRight";
					}
				}
			}
		}
		
		return swipeType;
	}
	
	/**
	 * Codes 0 (nothing), the three temporary-hide pairs, the blackout pair and the hide-toggle
	 * pair are handled here. Within each pair the two codes differ only in which toast call is
	 * made further down. Any other value, including unknown ones, goes to the accessibility
	 * service's performAction with the view and a readable gesture name.
	 */
	void performGestureAction(final int gesture, final View view, String gestureName)
	{
			switch(gesture)
			{			
			case 0: //nothing
				break;
			case 63: //hide for 1 seconds
			case 12: //hide for 1 seconds
				// The code is passed on so hideViewTemporarily can pick the toast method; the
				// duration chosen here also picks the toast text.
				hideViewTemporarily(view, 1000, gesture);
				break;
			case 64: //hide for 3 seconds
			case 46: //hide for 3 seconds
				hideViewTemporarily(view, 3000, gesture);
				break;
			case 65: //hide for 10 seconds
			case 13: //hide for 10 seconds
				hideViewTemporarily(view, 10000, gesture);
				break;
			case 66: // all gesture bars transparent (blackout)
			case 35: // all gesture bars transparent (blackout)
				// toggleBlackout acts on every bar at once, so the touched view is not needed.
				toggleBlackout(gesture);
				break;
			case 67: //toggle gesture hiding
			case 11: //toggle gesture hiding
				toggleHiddenState(view, gesture);
				break;
			default:
				((GestureAccessibilityService)GestureAccessibilityService.appContext).performAction(gesture, view, gestureName);
			}
	}
	
	/**
	 * Fading applies only while both topBarFullHeight and fullScreenHide are set. Exceptions are
	 * printed and swallowed so a touch callback does not crash the service.
	 */
	void scheduleFadeIfEnabled(View view)
	{
		try
		{
			if(GestureAccessibilityService.topBarFullHeight && GestureAccessibilityService.fullScreenHide)
			{
				scheduleFadeOut(view);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops every pending fade runnable on the view's own handler (postDelayed runnables carry
	 * message code 0, so removeMessages(0) removes them) and makes the view opaque. setAlpha sits
	 * after the try, so the view must not be null, but a view that is not one of the five still
	 * becomes opaque.
	 */
	void cancelFade(View view)
	{
		try
		{
			if(view == bottomView)
			{
				bottomFadeHandler.removeMessages(0);
			}
			else if(view == leftView)
			{
				leftFadeHandler.removeMessages(0);
			}
			else if(view == rightView)
			{
				rightFadeHandler.removeMessages(0);
			}
		else if(view == bottomLeftView)
			{
				bottomLeftFadeHandler.removeMessages(0);
			}
		else if(view == bottomRightView)
			{
				bottomRightFadeHandler.removeMessages(0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		view.setAlpha(1f);
	}
	
	/**
	 * Drops the pending long-press runnable posted in onTouchDown; calling it with nothing pending
	 * has no effect.
	 */
	void cancelBottomLongPress()
	{
		try
		{
			bottomLongPressHandler.removeMessages(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void cancelLeftLongPress()
	{
		try
		{
			leftLongPressHandler.removeMessages(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	void cancelRightLongPress()
	{
		try
		{
			rightLongPressHandler.removeMessages(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
		void cancelBottomLeftLongPress()
		{
			try
			{
				bottomLeftLongPressHandler.removeMessages(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		void cancelBottomRightLongPress()
		{
			try
			{
				bottomRightLongPressHandler.removeMessages(0);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	
	/**
	 * Changes alpha on every existing bar that is not hidden. The int is widened to float, so only
	 * whole values such as 0 and 1 can be expressed.
	 */
	void setBarsAlpha(int alpha)
	{
		if(bottomView!=null && !bottomHidden)
		{
			bottomView.setAlpha(alpha);
		}
		if(leftView!=null && !leftHidden)
		{
			leftView.setAlpha(alpha);
		}
		if(rightView!=null && !rightHidden)
		{
			rightView.setAlpha(alpha);
		}
		if(bottomLeftView!=null && !bottomLeftHidden)
		{
			bottomLeftView.setAlpha(alpha);
		}
		if(bottomRightView!=null && !bottomRightHidden)
		{
			bottomRightView.setAlpha(alpha);
		}
	}
	
	/**
	 * Vibrates, then flips the hidden flag for the touched bar before calling beginHideAction or
	 * endHideAction, so those helpers and any fade scheduled meanwhile see the new state.
	 */
	void toggleHiddenState(View view, int gesture)
	{
		((GestureAccessibilityService)GestureAccessibilityService.appContext).vibrate();
		
		try
		{
			if(view == bottomView)
			{
				if(bottomHidden)
				{
					bottomHidden = false;
					endHideAction(view, gesture);
				}
				else
				{
					bottomHidden = true;
					beginHideAction(view, gesture);
				}
			}
			else if(view == leftView)
			{
				if(leftHidden)
				{
					leftHidden = false;
					endHideAction(view, gesture);
				}
				else
				{
					leftHidden = true;
					beginHideAction(view, gesture);
				}
			}
			else if(view == rightView)
			{
				if(rightHidden)
				{
					rightHidden = false;
					endHideAction(view, gesture);
				}
				else
				{
					rightHidden = true;
					beginHideAction(view, gesture);
				}
			}
			else if(view == bottomLeftView)
			{
				if(bottomLeftHidden)
				{
					bottomLeftHidden = false;
					endHideAction(view, gesture);
				}
				else
				{
					bottomLeftHidden = true;
					beginHideAction(view, gesture);
				}
			}
			else if(view == bottomRightView)
			{
				if(bottomRightHidden)
				{
					bottomRightHidden = false;
					endHideAction(view, gesture);
				}
				else
				{
					bottomRightHidden = true;
					beginHideAction(view, gesture);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hiding only sets alpha to 0; the window stays in place and keeps taking touches, which is
	 * what lets the same gesture unhide it. Code 11 uses showActionToast and 67 uses
	 * showToastAlways, and other codes show no toast.
	 */
	void beginHideAction(View view, int gesture)
	{
		view.setAlpha(0f);
		
		if(gesture == 11)
		{
			((GestureAccessibilityService)GestureAccessibilityService.appContext).showActionToast(R.string.action11_on);
		}
		else if(gesture == 67)
		{
			((GestureAccessibilityService)GestureAccessibilityService.appContext).showToastAlways(R.string.action11_on);
		}
	}
	
	/**
	 * cancelFade runs first so the bar is opaque with no older fade pending, and only then is a
	 * new fade scheduled if fading is on.
	 */
	void endHideAction(View view, int gesture)
	{
		cancelFade(view);
		scheduleFadeIfEnabled(view);
		
		if(gesture == 11)
		{
			((GestureAccessibilityService)GestureAccessibilityService.appContext).showActionToast(R.string.action11_off);
		}
		else if(gesture == 67)
		{
			((GestureAccessibilityService)GestureAccessibilityService.appContext).showToastAlways(R.string.action11_off);
		}
	}
	
	/**
	 * Sets the bar to GONE, which takes it out of layout so it gets no touches, and posts a
	 * runnable on that bar's visibility handler to make it VISIBLE after time ms.
	 * setBarsVisibility removes such pending restores when it changes visibility itself.
	 */
	void hideViewTemporarily(final View view, int time, int gesture)
	{
		((GestureAccessibilityService)GestureAccessibilityService.appContext).vibrate();
	
		try
		{
			view.setVisibility(View.GONE);
			
			if(bottomView == view)
			{
				bottomVisibilityHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(view!=null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}, time);
			}
			else if(leftView == view)
			{
				leftVisibilityHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						if(view!=null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}, time);
				
			}
			else if(rightView == view)
			{
				rightVisibilityHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						if(view!=null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}, time);
			}
			else if(bottomLeftView == view)
			{
				bottomLeftVisibilityHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(view!=null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}, time);
			}
			else if(bottomRightView == view)
			{
				bottomRightVisibilityHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(view!=null)
						{
							view.setVisibility(View.VISIBLE);
						}
					}
				}, time);
			}
			
			// The toast text follows the duration: 3000 gives action46, 10000 gives action13, and
			// 1000 or any other value keeps action12.
			int res = R.string.action12;
			
			if(time == 3000)
			{
				res = R.string.action46;
			}
			else if(time == 10000)
			{
				res = R.string.action13;
			}
			
			// Codes 12, 46 and 13 go through showToastIfEnabled, and 63, 64 and 65 through
			// showToast; any other code shows nothing.
			if(gesture == 12 || gesture == 46 || gesture == 13)
			{
				((GestureAccessibilityService)GestureAccessibilityService.appContext).showToastIfEnabled(getResources().getString(res));
			}
			else if(gesture == 63 || gesture == 64 || gesture == 65)
			{
				((GestureAccessibilityService)GestureAccessibilityService.appContext).showToast(getResources().getString(res));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	void toggleBlackout(final int gesture)
	{
		((GestureAccessibilityService)GestureAccessibilityService.appContext).vibrate();
		// The shared blackoutOn flag is flipped first so that both setBarsHidden and applyBlackout
		// receive the new state.
		GestureAccessibilityService.blackoutOn = ! GestureAccessibilityService.blackoutOn;
		setBarsHidden(GestureAccessibilityService.blackoutOn);
		((GestureAccessibilityService) GestureAccessibilityService.appContext).applyBlackout(GestureAccessibilityService.blackoutOn, gesture);
	}
	
	// Recomputes bar sizes and offsets for the given screen dimensions
	void updateBarLayouts(int screenHeight, int screenWidth)
	{
		try
		{
			if(bottomView!=null)
			{
				// Width is a percentage of the screen width, and x is an offset from the
				// horizontal centre. Example: bottomWidth 50 and screenWidth 1080 give 540 px, and
				// bottomPositionX 70 gives (70-50)*1080/100 = 216 px. Corners are not resized here
				// because their sizes are plain pixels.
				bottomParams.width = prefs.getInt("bottomWidth", 50) * screenWidth / 100;
				bottomParams.x = (prefs.getInt("bottomPositionX", 50) - 50) * screenWidth / 100;
				windowManager.updateViewLayout(bottomView, bottomParams);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if(leftView!=null)
			{
				// Height is a percentage of screenHeight and y an offset from the vertical centre:
				// leftHeight 50 with screenHeight 2000 gives 1000 px, and leftPositionY 30 gives
				// (30-50)*2000/100 = -400.
				leftParams.height = prefs.getInt("leftHeight", 50) * screenHeight / 100;
				leftParams.y = (prefs.getInt("leftPositionY", 50) - 50) * screenHeight / 100;
				windowManager.updateViewLayout(leftView, leftParams);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if(rightView!=null)
			{
				rightParams.height = prefs.getInt("rightHeight", 50) * screenHeight / 100;
				rightParams.y = (prefs.getInt("rightPositionY", 50) - 50) * screenHeight / 100;
				windowManager.updateViewLayout(rightView, rightParams);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Normally sets visibility on every existing bar. When inDisabledApp is set and
	 * notificationShown is not, each bar's disable preference (default true) decides instead. For
	 * hiding, only bars whose preference is true change. For VISIBLE the booleans are inverted, so
	 * only bars whose preference is false are shown. Example: disableLeftBar false means the left
	 * bar neither hides nor re-shows there, while the other bars hide.
	 */
	public void setBarsVisibility(int visibility)
	{
		boolean bottom=true;
		boolean left=true;
		boolean right=true;
		boolean bottomLeft=true;
		boolean bottomRight=true;
		
		//determine if in black app
		if(!GestureAccessibilityService.notificationShown && GestureAccessibilityService.inDisabledApp)
		{
			bottom=prefs.getBoolean("disableBottomBar", true);
			left=prefs.getBoolean("disableLeftBar", true);
			right=prefs.getBoolean("disableRightBar", true);
			bottomLeft=prefs.getBoolean("disableBottomLCorner", true);
			bottomRight=prefs.getBoolean("disableBottomRCorner", true);
			
			if(visibility==View.VISIBLE)
			{
				bottom = !bottom;
				left = !left;
				right = !right;
				bottomLeft = !bottomLeft;
				bottomRight = !bottomRight;
			}
		}
		
		if(bottomView!=null && bottom)
		{			
			// Pending restores from hideViewTemporarily are dropped first so a delayed VISIBLE
			// cannot override the visibility set here.
			bottomVisibilityHandler.removeMessages(0);
			bottomView.setVisibility(visibility);
		}
		
		if(leftView!=null && left)
		{			
			leftVisibilityHandler.removeMessages(0);
			leftView.setVisibility(visibility);
		}
		
		if(rightView!=null && right)
		{			
			rightVisibilityHandler.removeMessages(0);
			rightView.setVisibility(visibility);
		}
		
		if(bottomLeftView!=null && bottomLeft)
		{			
			bottomLeftVisibilityHandler.removeMessages(0);
			bottomLeftView.setVisibility(visibility);
		}
		
		if(bottomRightView!=null && bottomRight)
		{			
			bottomRightVisibilityHandler.removeMessages(0);
			bottomRightView.setVisibility(visibility);
		}
	}
	
	/**
	 * Puts every existing bar into the same hidden state, with no vibration or toast. Unhiding
	 * makes the bar opaque and restarts its fade, and hiding sets alpha 0, matching what
	 * toggleHiddenState does for a single bar.
	 */
	void setBarsHidden(boolean hidden)
	{
		try
		{
			if(bottomView!=null)
			{
				if(!hidden)
				{
					bottomHidden = false;
					cancelFade(bottomView);
					scheduleFadeIfEnabled(bottomView);
				}
				else
				{
					bottomHidden = true;
					bottomView.setAlpha(0f);
				}
			}
			
			if(leftView!=null)
			{
				if(!hidden)
				{
					leftHidden = false;
					cancelFade(leftView);
					scheduleFadeIfEnabled(leftView);
				}
				else
				{
					leftHidden = true;
					leftView.setAlpha(0f);
				}
			}
			
			if(rightView!=null)
			{
				if(!hidden)
				{
					rightHidden = false;
					cancelFade(rightView);
					scheduleFadeIfEnabled(rightView);
				}
				else
				{
					rightHidden = true;
					rightView.setAlpha(0f);
				}
			}
			
			if(bottomLeftView!=null)
			{
				if(!hidden)
				{
					bottomLeftHidden = false;
					cancelFade(bottomLeftView);
					scheduleFadeIfEnabled(bottomLeftView);
				}
				else
				{
					bottomLeftHidden = true;
					bottomLeftView.setAlpha(0f);
				}
			}
			
			if(bottomRightView!=null)
			{
				if(!hidden)
				{
					bottomRightHidden = false;
					cancelFade(bottomRightView);
					scheduleFadeIfEnabled(bottomRightView);
				}
				else
				{
					bottomRightHidden = true;
					bottomRightView.setAlpha(0f);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
		/**
		 * Queues a runnable on the bar's fade handler that sets alpha 0 after 1000 ms. It reads
		 * the static field rather than the captured view, so a bar removed in the meantime is
		 * skipped. Repeated calls queue repeated runnables, and a single cancelFade clears them
		 * all.
		 */
		void scheduleFadeOut(final View viewToFade)
		{
			if(viewToFade == bottomView)
			{
				bottomFadeHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(bottomView!=null)
						{
							bottomView.setAlpha(0f);
						}
					}
				}, 1000);
			}
			else if(viewToFade == leftView)
			{
				leftFadeHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						if(leftView!=null)
						{
							leftView.setAlpha(0f);
						}
					}
				}, 1000);
				
			}
			else if(viewToFade == rightView)
			{
				rightFadeHandler.postDelayed(new Runnable() {
	
					@Override
					public void run() {
						if(rightView!=null)
						{
							rightView.setAlpha(0f);
						}
					}
				}, 1000);
			}
			else if(viewToFade == bottomLeftView)
			{
				bottomLeftFadeHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(bottomLeftView!=null)
						{
							bottomLeftView.setAlpha(0f);
						}
					}
				}, 1000);
			}
			else if(viewToFade == bottomRightView)
			{
				bottomRightFadeHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if(bottomRightView!=null)
						{
							bottomRightView.setAlpha(0f);
						}
					}
				}, 1000);
			}
		}

	/**
	 * Does nothing without overlay permission. If bottomStart (default true) is set and no bar
	 * exists yet, it loads the gestures, builds the view and its params, and attaches it 400 ms
	 * later. A second call while the bar exists changes nothing, and a call with the preference
	 * off removes the bar.
	 */
	public void createBottomBar()
	{
		if(((GestureAccessibilityService)GestureAccessibilityService.appContext).checkOverlayPermission())
		{
			boolean show = prefs.getBoolean("bottomStart", true);
			
			if(show && bottomView == null)
			{
				// Selector 4 falls to the default branch of loadBottomGestures and 9 to the
				// load-all branch of loadDelayedGestures, so all eight bottom codes are read.
				loadBottomGestures("Bottom ", 4);
				loadDelayedGestures("Bottom ", 9);
				bottomView = new View(this);
				bottomView.setFocusable(false);
				bottomView.setOnTouchListener(touchListener);
				// setBarBackground looks the bar up through bottomView, so it has to run after the
				// field is assigned.
				setBarBackground("Bottom ", prefs.getInt("bottomColor", Color.WHITE), prefs.getInt("bottomBorderColor", Color.BLACK), prefs.getInt("bottomBorderSize", 2));
				((GestureAccessibilityService) GestureAccessibilityService.appContext).hideIfPaused(bottomView);
				
				int screenW = getScreenWidth();
				bottomParams = createLayoutParams();
				bottomParams.gravity = Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM;
				// Height and y are plain pixels, while width and x depend on the screen width;
				// bottomPositionX 50 gives x 0, which centres the bar.
				bottomParams.height = prefs.getInt("bottomHeight", 80);
				bottomParams.width = (prefs.getInt("bottomWidth", 50) * screenW ) /100;
				bottomParams.y = prefs.getInt("bottomPositionY", 0);
				bottomParams.x = screenW * (prefs.getInt("bottomPositionX", 50)-50) / 100;
				
				// bottomView is checked again because removeBottomBar may have nulled it during
				// the 400 ms. bottomParams is the same object any setBar* call changes, so such
				// changes made before attaching are applied by addView.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(bottomView!=null)
						{
							windowManager.addView(bottomView, bottomParams);
							scheduleFadeIfEnabled(bottomView);
						}
					}
				}, 400);
				
				// When the stored value is false, setKeyboardHide(false) resets the bar's flags to
				// NOT_FOCUSABLE | LAYOUT_IN_SCREEN, dropping the FLAG_ALT_FOCUSABLE_IM set in
				// createLayoutParams.
				if(!prefs.getBoolean("bottomBarKeyboardHide,", true))
				{
					// Runs at 500 ms so it lands after the 400 ms addView above. setKeyboardHide
					// removes and re-adds the window, so the view has to be attached by then.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(bottomView!=null)
							{
								setKeyboardHide("Bottom ", false);
							}
						}
					}, 500);	
				}
			}
			else if(!show)	
			{
				removeBottomBar();
			}
		}
	}
	
	public void createSideBars()
	{
		createLeftBar();
		createRightBar();
	}
	
	/**
	 * Follows the same pattern as createBottomBar, but the left bar is off by default. Selector 9
	 * hits the default branch of loadSideGestures, so all eight left-side codes are read.
	 */
	public void createLeftBar()
	{
		if(((GestureAccessibilityService)GestureAccessibilityService.appContext).checkOverlayPermission())
		{
			boolean show = prefs.getBoolean("leftStart", false);
			
			if(show && leftView == null)
			{
				loadSideGestures("Left ", 9);
				
				leftView = new View(this);
				leftView.setOnTouchListener(touchListener);
			setBarBackground("Left ", prefs.getInt("leftColor", Color.WHITE), prefs.getInt("leftBorderColor", Color.BLACK), prefs.getInt("leftBorderSize", 2));
			((GestureAccessibilityService) GestureAccessibilityService.appContext).hideIfPaused(leftView);
				
				int screenH = getScreenHeight();
				
				leftParams = createLayoutParams();
				// Width and x are plain pixels measured from the start edge. Height and y depend
				// on screen height, with y offset from the vertical centre, so leftPositionY 50
				// centres the bar.
				leftParams.gravity = Gravity.START|Gravity.CENTER_VERTICAL;
				leftParams.height = (prefs.getInt("leftHeight", 50) * screenH) / 100;
				leftParams.width = prefs.getInt("leftWidth", 50);
				leftParams.y = screenH * (prefs.getInt("leftPositionY", 50)-50) / 100;
				leftParams.x = prefs.getInt("leftPositionX", 0);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(leftView!=null)
						{
							windowManager.addView(leftView, leftParams);
							scheduleFadeIfEnabled(leftView);
						}
					}
				}, 400);
				
				if(!prefs.getBoolean("leftBarKeyboardHide", true))
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(leftView!=null)
							{
								setKeyboardHide("Left ", false);
							}
						}
					}, 500);	
				}
			}
			else if(!show)
			{
				removeLeftBar();
			}
		}
	}
	
	public void createRightBar()
	{
		if(((GestureAccessibilityService)GestureAccessibilityService.appContext).checkOverlayPermission())
		{
			boolean show = prefs.getBoolean("rightStart", false);
			
			if(show && rightView == null)
			{
				loadSideGestures("Right ", 9);
				
				rightView = new View(this);
				rightView.setOnTouchListener(touchListener);
			setBarBackground("Right ", prefs.getInt("rightColor", Color.WHITE), prefs.getInt("rightBorderColor", Color.BLACK), prefs.getInt("rightBorderSize", 2));
			((GestureAccessibilityService) GestureAccessibilityService.appContext).hideIfPaused(rightView);
			
				int screenH = getScreenHeight();
				
				rightParams = createLayoutParams();
				// The mirror of the left bar: END gravity, so x is measured from the end edge.
				rightParams.gravity = Gravity.END|Gravity.CENTER_VERTICAL;
				rightParams.height = (prefs.getInt("rightHeight", 50) * screenH) / 100;
				rightParams.width = prefs.getInt("rightWidth", 50);
				rightParams.y = screenH * (prefs.getInt("rightPositionY", 50)-50) / 100;
				rightParams.x = prefs.getInt("rightPositionX", 0);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(rightView!=null)
						{
							windowManager.addView(rightView, rightParams);
							scheduleFadeIfEnabled(rightView);
						}
					}
				}, 400);
				
				if(!prefs.getBoolean("rightBarKeyboardHide", true))
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(rightView!=null)
							{
								setKeyboardHide("Right ", false);
							}
						}
					}, 500);	
				}
			}
			else if(!show)
			{
				removeRightBar();
			}
		}
	}
	
	void createCorners()
	{
		createBottomLeftCorner();
		createBottomRightCorner();
	}
	
	/**
	 * A square corner window whose side is cornerBottomLeftSize px (default 60). No x or y is set,
	 * so it sits flush in the bottom-start corner. With selectors 4 and 9 the loaders read its
	 * tap, swipe up, swipe right, long press and the two wait variants.
	 */
	public void createBottomLeftCorner()
	{
		if(((GestureAccessibilityService)GestureAccessibilityService.appContext).checkOverlayPermission())
		{
			boolean show = prefs.getBoolean("cornerBottomLeftStart", false);
			
			if(show && bottomLeftView == null)
			{
				loadBottomGestures("Bottom Left ", 4);
				
				loadDelayedGestures("Bottom Left ", 9);
				
				bottomLeftView = new View(this);
				bottomLeftView.setOnTouchListener(touchListener);
		setBarBackground("Bottom Left ", prefs.getInt("cornerBottomLeftColor", Color.WHITE), prefs.getInt("cornerBottomLeftBorderColor", Color.BLACK), prefs.getInt("cornerBottomLeftBorderSize", 2));
		((GestureAccessibilityService) GestureAccessibilityService.appContext).hideIfPaused(bottomLeftView);
		
				int size = prefs.getInt("cornerBottomLeftSize", 60);
				
				bottomLeftParams = createLayoutParams();
				bottomLeftParams.gravity = Gravity.START|Gravity.BOTTOM;
				bottomLeftParams.height = size;
				bottomLeftParams.width = size;
				
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						if(bottomLeftView!=null)
						{
							windowManager.addView(bottomLeftView, bottomLeftParams);
							scheduleFadeIfEnabled(bottomLeftView);
						}
					}
				}, 400);
				
				if(!prefs.getBoolean("cornerBottomLeftKeyboardHide", true))
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(bottomLeftView!=null)
							{
								setKeyboardHide("Bottom Left ", false);
							}
						}
					}, 500);	
				}
			}
			else if(!show)
			{
				removeBottomLeftCorner();
			}
		}
	}
	
	public void createBottomRightCorner()
	{
		if(((GestureAccessibilityService)GestureAccessibilityService.appContext).checkOverlayPermission())
		{
			boolean show = prefs.getBoolean("cornerBottomRightStart", false);
			
			if(show && bottomRightView == null)
			{
				// The bottom-right corner reads swipe left instead of swipe right, matching the
				// swipeLeft case in handleGesture.
				loadBottomGestures("Bottom Right ", 4);
				
				loadDelayedGestures("Bottom Right ", 9);
				
				bottomRightView = new View(this);
				bottomRightView.setOnTouchListener(touchListener);
		setBarBackground("Bottom Right ", prefs.getInt("cornerBottomRightColor", Color.WHITE), prefs.getInt("cornerBottomRightBorderColor", Color.BLACK), prefs.getInt("cornerBottomRightBorderSize", 2));
		((GestureAccessibilityService) GestureAccessibilityService.appContext).hideIfPaused(bottomRightView);
		
				int size = prefs.getInt("cornerBottomRightSize", 60);
				
				bottomRightParams = createLayoutParams();
				bottomRightParams.gravity = Gravity.END|Gravity.BOTTOM;
				bottomRightParams.height = size;
				bottomRightParams.width = size;
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(bottomRightView!=null)
						{
							windowManager.addView(bottomRightView, bottomRightParams);
							scheduleFadeIfEnabled(bottomRightView);
						}
					}
				}, 400);
				
				if(!prefs.getBoolean("cornerBottomRightKeyboardHide", true))
				{
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(bottomRightView!=null)
							{
								setKeyboardHide("Bottom Right ", false);
							}
						}
					}, 500);	
				}
			}
			else if(!show)
			{
				removeBottomRightCorner();
			}
		}
	}
	
	/**
	 * The finally block clears the field even when removeView throws, for example on a view whose
	 * 400 ms add has not run yet, so a later create call builds a fresh bar.
	 */
	void removeBottomRightCorner()
	{
		try 
		{
			if(bottomRightView!=null)
			{
				windowManager.removeView(bottomRightView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			bottomRightView=null;
		}
	}
	
	void removeBottomLeftCorner()
	{
		try 
		{
			if(bottomLeftView!=null)
			{
				windowManager.removeView(bottomLeftView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			bottomLeftView=null;
		}
	}
	
	void removeLeftBar()
	{
		try 
		{
			if(leftView!=null)
			{
				windowManager.removeView(leftView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			leftView=null;
		}
	}
	
	void removeRightBar()
	{
		try 
		{
			if(rightView!=null)
			{
				windowManager.removeView(rightView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			rightView=null;
		}
	}
	
	public void removeBottomBar()
	{
		try 
		{
			if(bottomView!=null)
			{
				windowManager.removeView(bottomView);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			bottomView=null;
		}
	}
	
	void initPreferences()
	{
		// All bar and gesture settings come from the private "setting" preferences file.
		prefs = getSharedPreferences("setting", Context.MODE_PRIVATE);
	}
	
	void initWindowManager()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		// Cached in a static field used by every addView, updateViewLayout and removeView in the
		// class.
		windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
	}
	
	WindowManager.LayoutParams createLayoutParams()
	{
		// The WRAP_CONTENT sizes are placeholders that every caller overwrites. FLAG_NOT_FOCUSABLE
		// keeps key input with the app underneath, and TRANSLUCENT lets alpha and rounded
		// backgrounds blend with the screen.
		return new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, getWindowType(),
				
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				|WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				
				PixelFormat.TRANSLUCENT);
	}
	
	int getWindowType()
	{		
		// touchPriorityMode (default true) picks a system-level type, and touchPriorityMode2
		// (default false) then chooses between the two. With the first off, TYPE_PHONE is used.
		if(prefs.getBoolean("touchPriorityMode", true))
		{
			if(prefs.getBoolean("touchPriorityMode2", false))
			{
				return WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			}
			else
			{
				return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			}
		}
		else
		{
			return WindowManager.LayoutParams.TYPE_PHONE;
		}
	}
	
	int getScreenWidth()
	{
		return ((GestureAccessibilityService)GestureAccessibilityService.appContext).getScreenWidth();
	}
	
	int getScreenHeight()
	{
		return ((GestureAccessibilityService)GestureAccessibilityService.appContext).getScreenHeight();
	}
	
	/**
	 * The bottom bar's width is a percentage of screen width (1080 px at 30 gives 324), while side
	 * widths are plain pixels. Corner names and unknown names are ignored. updateViewLayout needs
	 * the view already attached, which happens 400 ms after creation.
	 */
	public void setBarWidth(String bar, int width)
	{
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				bottomParams.width = (getScreenWidth() * width) / 100;
				
				windowManager.updateViewLayout(bottomView, bottomParams);
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				leftParams.width = width;
				windowManager.updateViewLayout(leftView, leftParams);
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				rightParams.width = width;
				windowManager.updateViewLayout(rightView, rightParams);
			}
		}
	}
	
	/**
	 * The reverse of setBarWidth: the bottom bar height is plain pixels, and side heights are
	 * percentages of screen height (2000 px at 40 gives 800).
	 */
	public void setBarHeight(String bar, int height)
	{
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				bottomParams.height = height;
				windowManager.updateViewLayout(bottomView, bottomParams);
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				leftParams.height = (getScreenHeight() * height) / 100;
				windowManager.updateViewLayout(leftView, leftParams);
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				rightParams.height = (getScreenHeight() * height) / 100;
				windowManager.updateViewLayout(rightView, rightParams);
			}
		}
	}
	
	/**
	 * Corners stay square, so one size sets both dimensions; other bar names are ignored.
	 */
	public void setCornerSize(String bar, int size)
	{
		if(StringUtils.equals(bar, "Bottom Left "))
		{
			if(bottomLeftView!=null)
			{
				bottomLeftParams.height = size;
				bottomLeftParams.width = size;
				windowManager.updateViewLayout(bottomLeftView, bottomLeftParams);
			}
		}
		else if(StringUtils.equals(bar, "Bottom Right "))
		{
			if(bottomRightView!=null)
			{
				bottomRightParams.height = size;
				bottomRightParams.width = size;
				windowManager.updateViewLayout(bottomRightView, bottomRightParams);
			}
		}
	}
	
	public void setBarPositionX(String bar, int position)
	{
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				// The value is centred on 50: with 1080 px, position 25 gives (25-50)*1080/100 =
				// -270, and 50 gives 0.
				bottomParams.x = (getScreenWidth() * (position-50)) / 100;
				windowManager.updateViewLayout(bottomView, bottomParams);
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				leftParams.x = position;
				windowManager.updateViewLayout(leftView, leftParams);
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				rightParams.x = position;
				windowManager.updateViewLayout(rightView, rightParams);
			}
		}
	}
	
	/**
	 * The bottom bar's y is plain pixels, and side y values are percentages offset from the
	 * vertical centre, as in updateBarLayouts.
	 */
	public void setBarPositionY(String bar, int position)
	{
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				bottomParams.y = position;
				windowManager.updateViewLayout(bottomView, bottomParams);
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				leftParams.y = (getScreenHeight()) * (position-50) / 100;
				windowManager.updateViewLayout(leftView, leftParams);
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				rightParams.y = (getScreenHeight()) * (position-50) / 100;
				windowManager.updateViewLayout(rightView, rightParams);
			}
		}
	}
	
	/**
	 * Bars get a rounded background built by the accessibility service. Corners use a tinted
	 * drawable when their Round preference is on; otherwise they get a corner background with the
	 * value 400 in mirrored argument positions for left and right. A bar that has not been created
	 * yet is skipped.
	 */
	public void setBarBackground(String bar, int color, int borderColor, int borderSize)
	{
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				bottomView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.appContext).createRoundedBackground(color, borderColor, borderSize));
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				leftView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.appContext).createRoundedBackground(color, borderColor, borderSize));
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				rightView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.appContext).createRoundedBackground(color, borderColor, borderSize));
			}
		}
		else if(StringUtils.equals(bar, "Bottom Left "))
		{
			if(bottomLeftView!=null)
			{
				if(prefs.getBoolean("cornerBottomLeftRound", false))
				{
					((GestureAccessibilityService)GestureAccessibilityService.appContext).setIconTint(bottomLeftView, R.drawable.round_corner_bottom_left, color);
				}
				else
				{
					bottomLeftView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.appContext).createCornerBackground(color, borderColor, borderSize, 0, 400, 0, 0));
				}
			}
		}
		else if(StringUtils.equals(bar, "Bottom Right "))
		{
			if(bottomRightView!=null)
			{
				if(prefs.getBoolean("cornerBottomRightRound", false))
				{
					((GestureAccessibilityService)GestureAccessibilityService.appContext).setIconTint(bottomRightView, R.drawable.round_corner_bottom_right, color);
				}
				else
				{
					bottomRightView.setBackground(((GestureAccessibilityService)GestureAccessibilityService.appContext).createCornerBackground(color, borderColor, borderSize, 400, 0, 0, 0));
				}
			}
		}
	}
	
	/**
	 * The view must already be attached to windowManager, since it is removed and added again to
	 * apply the new flags. hide=true only ORs FLAG_ALT_FOCUSABLE_IM into the current flags.
	 * false replaces the whole flag set with NOT_FOCUSABLE | LAYOUT_IN_SCREEN, so any other flag
	 * is dropped.
	 */
	void applyKeyboardHideFlags(View view, WindowManager.LayoutParams params, boolean hide)
	{
		windowManager.removeView(view);
		
		if(hide)
		{
			params.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
		}
		else
		{
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		}
		
		windowManager.addView(view, params);
	}
	
	public void setKeyboardHide(String bar, boolean hide)
	{
		// The bar names carry a trailing space and must match exactly, including "Bottom Left "
		// and "Bottom Right ".
		if(StringUtils.equals(bar, "Bottom "))
		{
			if(bottomView!=null)
			{
				applyKeyboardHideFlags(bottomView, bottomParams, hide);
			}
		}
		else if(StringUtils.equals(bar, "Left "))
		{
			if(leftView!=null)
			{
				applyKeyboardHideFlags(leftView, leftParams, hide);
			}
		}
		else if(StringUtils.equals(bar, "Right "))
		{
			if(rightView!=null)
			{
				applyKeyboardHideFlags(rightView, rightParams, hide);
			}
		}
		else if(StringUtils.equals(bar, "Bottom Left "))
		{
			if(bottomLeftView!=null)
			{
				applyKeyboardHideFlags(bottomLeftView, bottomLeftParams, hide);
			}
		}
		else if(StringUtils.equals(bar, "Bottom Right "))
		{
			if(bottomRightView!=null)
			{
				applyKeyboardHideFlags(bottomRightView, bottomRightParams, hide);
			}
		}
	}
	
	/**
	 * Selectors 0 to 3 reload one gesture, and any other value reloads every basic gesture of the
	 * bar. Only the main bottom bar has non-zero defaults (tap 12, up 1, left 2, right 3); corner
	 * defaults are 0. Selector 2 loads the single horizontal swipe each bar has: left for the
	 * bottom bar and bottom-right corner, right for bottom-left.
	 */
	public void loadBottomGestures(String bar, int gesture)
	{
		switch(gesture)
		{
		case 0:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSingleTapGesture = prefs.getInt("Bottom Single Tap", 12);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSingleTapGesture = prefs.getInt("Bottom Left Single Tap", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSingleTapGesture = prefs.getInt("Bottom Right Single Tap", 0);
			}
			break;
		case 1:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeUpGesture = prefs.getInt("Bottom Swipe Up", 1);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSwipeUpGesture = prefs.getInt("Bottom Left Swipe Up", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSwipeUpGesture = prefs.getInt("Bottom Right Swipe Up", 0);
			}
			break;
		case 2:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeLeftGesture = prefs.getInt("Bottom Swipe Left", 2);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSwipeRightGesture = prefs.getInt("Bottom Left Swipe Right", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSwipeLeftGesture = prefs.getInt("Bottom Right Swipe Left", 0);
			}
			break;
		case 3:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeRightGesture = prefs.getInt("Bottom Swipe Right", 3);
			}
			break;
		default:
			if(StringUtils.equals(bar, "Bottom "))
			{

				// The default codes here are the same as in cases 0 to 3 above, so a partial
				// reload and a full reload agree.
				bottomSingleTapGesture = prefs.getInt("Bottom Single Tap", 12); //hide for 1 seconds
				bottomSwipeUpGesture = prefs.getInt("Bottom Swipe Up", 1);
				bottomSwipeLeftGesture = prefs.getInt("Bottom Swipe Left", 2);
				bottomSwipeRightGesture = prefs.getInt("Bottom Swipe Right", 3);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSingleTapGesture = prefs.getInt("Bottom Left Single Tap", 0);
				bottomLeftSwipeUpGesture = prefs.getInt("Bottom Left Swipe Up", 0);
				bottomLeftSwipeRightGesture = prefs.getInt("Bottom Left Swipe Right", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSingleTapGesture = prefs.getInt("Bottom Right Single Tap", 0);
				bottomRightSwipeUpGesture = prefs.getInt("Bottom Right Swipe Up", 0);
				bottomRightSwipeLeftGesture = prefs.getInt("Bottom Right Swipe Left", 0);
			}
			break;
		}
	}
	
	/**
	 * Selectors 0 to 3 and 5 to 8 reload one side-bar gesture; 4, 9 and any other value fall to
	 * the default and reload all eight. Every default is 0. Case 3 loads the inward swipe, right
	 * for the left bar and left for the right bar.
	 */
	public void loadSideGestures(String bar, int gesture)
	{
		switch(gesture)
		{
		case 0:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSingleTapGesture = prefs.getInt("Left Single Tap", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSingleTapGesture = prefs.getInt("Right Single Tap", 0);
			}
			break;
		case 1:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeUpGesture = prefs.getInt("Left Swipe Up", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeUpGesture = prefs.getInt("Right Swipe Up", 0);
			}
			break;
		case 2:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeDownGesture = prefs.getInt("Left Swipe Down", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeDownGesture = prefs.getInt("Right Swipe Down", 0);
			}
			break;
		case 3:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeRightGesture = prefs.getInt("Left Swipe Right", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeLeftGesture = prefs.getInt("Right Swipe Left", 0);
			}
			break;
		case 5:
			if(StringUtils.equals(bar, "Left "))
			{
				leftLongPressGesture = prefs.getInt("Left Long Press", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightLongPressGesture = prefs.getInt("Right Long Press", 0);
			}
			break;
		case 6:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeUpWaitGesture = prefs.getInt("Left Swipe Up & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeUpWaitGesture = prefs.getInt("Right Swipe Up & Wait", 0);
			}
			break;
		case 7:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeDownWaitGesture = prefs.getInt("Left Swipe Down & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeDownWaitGesture = prefs.getInt("Right Swipe Down & Wait", 0);
			}
			break;
		case 8:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSwipeRightWaitGesture = prefs.getInt("Left Swipe Right & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSwipeLeftWaitGesture = prefs.getInt("Right Swipe Left & Wait", 0);
			}
			break;
		default:
			if(StringUtils.equals(bar, "Left "))
			{
				leftSingleTapGesture = prefs.getInt("Left Single Tap", 0);
				leftSwipeUpGesture = prefs.getInt("Left Swipe Up", 0);
				leftSwipeDownGesture = prefs.getInt("Left Swipe Down", 0);
				leftSwipeRightGesture = prefs.getInt("Left Swipe Right", 0);
				leftLongPressGesture = prefs.getInt("Left Long Press", 0);
				leftSwipeUpWaitGesture = prefs.getInt("Left Swipe Up & Wait", 0);
				leftSwipeDownWaitGesture = prefs.getInt("Left Swipe Down & Wait", 0);
				leftSwipeRightWaitGesture = prefs.getInt("Left Swipe Right & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Right "))
			{
				rightSingleTapGesture = prefs.getInt("Right Single Tap", 0);
				rightSwipeUpGesture = prefs.getInt("Right Swipe Up", 0);
				rightSwipeDownGesture = prefs.getInt("Right Swipe Down", 0);
				rightSwipeLeftGesture = prefs.getInt("Right Swipe Left", 0);
				rightLongPressGesture = prefs.getInt("Right Long Press", 0);
				rightSwipeUpWaitGesture = prefs.getInt("Right Swipe Up & Wait", 0);
				rightSwipeDownWaitGesture = prefs.getInt("Right Swipe Down & Wait", 0);
				rightSwipeLeftWaitGesture = prefs.getInt("Right Swipe Left & Wait", 0);
			}
			break;
		}
	}
	
	/**
	 * Selectors 5 to 8 reload one long-press or wait gesture, and 9 reloads them all. Unlike the
	 * other two loaders, any other selector clears the bar's delayed codes to 0: for example,
	 * loadDelayedGestures("Bottom ", 4) turns off the bottom long press and all three wait swipes.
	 */
	public void loadDelayedGestures(String bar, int gesture)
	{
		switch(gesture)
		{
		case 5:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomLongPressGesture = prefs.getInt("Bottom Long Press", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftLongPressGesture = prefs.getInt("Bottom Left Long Press", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightLongPressGesture = prefs.getInt("Bottom Right Long Press", 0);
			}
			break;
		case 6:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeUpWaitGesture = prefs.getInt("Bottom Swipe Up & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSwipeUpWaitGesture = prefs.getInt("Bottom Left Swipe Up & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSwipeUpWaitGesture = prefs.getInt("Bottom Right Swipe Up & Wait", 0);
			}
			break;
		case 7:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeLeftWaitGesture = prefs.getInt("Bottom Swipe Left & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftSwipeRightWaitGesture = prefs.getInt("Bottom Left Swipe Right & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightSwipeLeftWaitGesture = prefs.getInt("Bottom Right Swipe Left & Wait", 0);
			}
			break;
		case 8:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomSwipeRightWaitGesture = prefs.getInt("Bottom Swipe Right & Wait", 0);
			}
			break;
		case 9:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomLongPressGesture = prefs.getInt("Bottom Long Press", 0);
				bottomSwipeUpWaitGesture = prefs.getInt("Bottom Swipe Up & Wait", 0);
				bottomSwipeLeftWaitGesture = prefs.getInt("Bottom Swipe Left & Wait", 0);
				bottomSwipeRightWaitGesture = prefs.getInt("Bottom Swipe Right & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftLongPressGesture = prefs.getInt("Bottom Left Long Press", 0);
				bottomLeftSwipeUpWaitGesture = prefs.getInt("Bottom Left Swipe Up & Wait", 0);
				bottomLeftSwipeRightWaitGesture = prefs.getInt("Bottom Left Swipe Right & Wait", 0);
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightLongPressGesture = prefs.getInt("Bottom Right Long Press", 0);
				bottomRightSwipeUpWaitGesture = prefs.getInt("Bottom Right Swipe Up & Wait", 0);
				bottomRightSwipeLeftWaitGesture = prefs.getInt("Bottom Right Swipe Left & Wait", 0);
			}
			break;
		default:
			if(StringUtils.equals(bar, "Bottom "))
			{
				bottomLongPressGesture = 0;
				bottomSwipeUpWaitGesture = 0;
				bottomSwipeLeftWaitGesture = 0;
				bottomSwipeRightWaitGesture = 0;
			}
			else if(StringUtils.equals(bar, "Bottom Left "))
			{
				bottomLeftLongPressGesture = 0;
				bottomLeftSwipeUpWaitGesture = 0;
				bottomLeftSwipeRightWaitGesture = 0;
			}
			else if(StringUtils.equals(bar, "Bottom Right "))
			{
				bottomRightLongPressGesture = 0;
				bottomRightSwipeUpWaitGesture = 0;
				bottomRightSwipeLeftWaitGesture = 0;
			}
		}
	}
	
	/**
	 * true makes every non-hidden bar opaque and cancels its pending fade. false queues a fade-out
	 * on each one through scheduleFadeOut directly, so it does not check topBarFullHeight and
	 * fullScreenHide as scheduleFadeIfEnabled does. Hidden bars are skipped both ways and stay
	 * transparent.
	 */
	void setFadeDisabled(boolean disabled)
	{
		if(disabled)
		{
			if(bottomView!=null && !bottomHidden)
			{
				cancelFade(bottomView);
			}
			if(leftView!=null && !leftHidden)
			{
				cancelFade(leftView);
			}
			if(rightView!=null && !rightHidden)
			{
				cancelFade(rightView);
			}
			if(bottomLeftView!=null && !bottomLeftHidden)
			{
				cancelFade(bottomLeftView);
			}
			if(bottomRightView!=null && !bottomRightHidden)
			{
				cancelFade(bottomRightView);
			}
		}
		else
		{
			if(bottomView!=null && !bottomHidden)
			{
				scheduleFadeOut(bottomView);
			}
			if(leftView!=null && !leftHidden)
			{
				scheduleFadeOut(leftView);
			}
			if(rightView!=null && !rightHidden)
			{
				scheduleFadeOut(rightView);
			}
			if(bottomLeftView!=null && !bottomLeftHidden)
			{
				scheduleFadeOut(bottomLeftView);
			}
			if(bottomRightView!=null && !bottomRightHidden)
			{
				scheduleFadeOut(bottomRightView);
			}
		}
	}
}
