/*
 * Posts an ongoing, maximum-priority update notification. Tapping it broadcasts the updated action
 * with id 46545213, the same value used as the notification id, so UpdateNotificationClickReceiver
 * can match and cancel it. The outer receiver posts it for any broadcast it gets. The nested
 * legacy receiver posts it only when the intent's data names this app's own package.
 */
package com.app.skillist.gesturebar.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.app.skillist.gesturebar.R;

import org.apache.commons.lang3.StringUtils;

public class UpdatedReceiver extends BroadcastReceiver {
	public static class LegacyUpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For a package URI such as package:com.app.skillist.gesturebar, the scheme-specific
			// part is the bare package name, so intents naming other packages are filtered out.
			if(intent != null && intent.getData() != null && StringUtils.equals(context.getPackageName(),intent.getData().getSchemeSpecificPart()))
				showUpdateNotification(context);
		}
	}

	public static void showUpdateNotification(Context context) {
		Intent intent = new Intent("com.app.skillist.gesturebar.updated");
		intent.putExtra("id", 46545213);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		Notification.Builder notificationBuilder = new Notification.Builder(context)
			.setSmallIcon(R.drawable.ic_skylight_notification)
			.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
			.setContentTitle(context.getResources().getString(R.string.notification_message_update_title))
			.setContentText(context.getResources().getString(R.string.notification_message_update_message))
			.setPriority(Notification.PRIORITY_MAX)
			.setDefaults(Notification.DEFAULT_ALL)
			.setOngoing(true)
			.setContentIntent(pendingIntent);

		// setColor exists only from API 21, so older devices keep the default notification colour.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			notificationBuilder.setColor(0xFFFFA726);
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(46545213, notificationBuilder.build());
	}

	public UpdatedReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		showUpdateNotification(context);
	}
}
