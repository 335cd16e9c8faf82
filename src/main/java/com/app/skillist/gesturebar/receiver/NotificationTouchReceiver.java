/*
 * Handles taps on two notification actions. The pause action clears its notification and asks the
 * running gesture service to restore the bar. The flash action clears its notification and asks
 * the service to turn the flashlight off. Each branch acts only when the intent's id extra equals
 * that branch's notification id, so a missing id reads as 0 and is ignored.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.skillist.gesturebar.service.GestureAccessibilityService;

import org.apache.commons.lang3.StringUtils;

public class NotificationTouchReceiver extends BroadcastReceiver {
    public NotificationTouchReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	    if(StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.pause")) {
		    try
		    {
			    int id = intent.getIntExtra("id",0);
			    if(id == 24758364) {
				    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				    notificationManager.cancel(id);
				    // The service reference is static and is null when the accessibility service
				    // is not running; in that case only the notification is cleared.
				    if(GestureAccessibilityService.appContext != null)
					    ((GestureAccessibilityService)GestureAccessibilityService.appContext).restoreBarState();
			    }
		    }
		    catch (Exception ex)
		    {
			    ex.printStackTrace();
		    }
	    }
	    else if(StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.flash")) {
		    try
		    {
			    int id = intent.getIntExtra("id",0);
			    if(id == 487215) {
				    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				    notificationManager.cancel(id);
				    if(GestureAccessibilityService.appContext != null)
					    ((GestureAccessibilityService)GestureAccessibilityService.appContext).turnOffFlashlight();
			    }
		    }
		    catch (Exception ex)
		    {
			    ex.printStackTrace();
		    }
	    }
    }
}
