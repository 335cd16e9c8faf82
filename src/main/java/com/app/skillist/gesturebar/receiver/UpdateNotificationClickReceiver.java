/*
 * Responds to a tap on the update notification posted by UpdatedReceiver. When the broadcast
 * carries that notification's id, it removes the notification and opens MainActivity.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.app.skillist.gesturebar.activity.MainActivity;

import org.apache.commons.lang3.StringUtils;

public class UpdateNotificationClickReceiver extends android.content.BroadcastReceiver {
	public UpdateNotificationClickReceiver() {
	}

	void launchMainActivity(Context context, int flags) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(flags);
		context.startActivity(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(StringUtils.equals(intent.getAction(), "com.app.skillist.gesturebar.updated")) {
			try
			{
				int id = intent.getIntExtra("id",0);
				if(id == 46545213) {
					NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancel(id);
					launchMainActivity(context, Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			}
			catch (Exception ex)
			{
				// Any failure in the first attempt falls back to a second launch with
				// FLAG_ACTIVITY_NEW_TASK. This covers starting an activity from a receiver context
				// without the new-task flag. A failure in the second launch is only logged.
				ex.printStackTrace();
				try
				{
					launchMainActivity(context, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				catch (Exception ex2)
				{
					ex2.printStackTrace();
				}
			}
		}
	}
}
