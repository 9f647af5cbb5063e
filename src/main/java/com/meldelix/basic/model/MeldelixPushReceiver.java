/*
 * Turns an alarm broadcast into a notification, and turns a tap on that notification back into a
 * launch of the app. A broadcast with the alarm action builds a notification from its "title" and
 * "message" extras. The notification's content intent is a broadcast back to this same receiver
 * with the notify action. When that second action arrives, the receiver checks whether this
 * package's activity is on top of the newest task. Only if it is not, it starts the package's
 * launcher activity in a new task with an "isPush" extra set to true.
 */
package com.meldelix.basic.model;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.meldelix.basic.core.BasicSDKLog;
import com.meldelix.basicsdk.R;

import java.util.List;

public class MeldelixPushReceiver extends BroadcastReceiver {

	public static final String LOCAL_PUSH_RECEIVER = "com.meldelix.basic.utils.ALARM_RECEIVER";

	private static final String LOCAL_NOTIFY_RECEIVER = "com.meldelix.basic.utils.NOTIFY_RECEIVER";

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
		if (LOCAL_PUSH_RECEIVER.equals(intent.getAction())) {
			BasicSDKLog.d("receive alarm");
			Intent newintent = new Intent();
			newintent.setClass(context, MeldelixPushReceiver.class);
			newintent.setAction(LOCAL_NOTIFY_RECEIVER);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one pending
			// intent; since the tap intent carries no extras, reusing it changes nothing.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, newintent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = null;
			// Seconds since the epoch, cast to int, serve as the notification id. Alarms fired in
			// different seconds get separate notifications, while two alarms in the same second
			// replace each other.
			int NOTIFY_ID = (int) (System.currentTimeMillis() / 1000);
			// Branches by API level: 26 and up must post to a channel, 23 to 25 use the compat
			// builder, and 16 to 22 use the platform builder without a channel.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				String CHANNEL_ID = "notice";
				CharSequence name = "notice";
				String description = "just show notice";
				int importance = NotificationManager.IMPORTANCE_LOW;
				NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
				mChannel.enableLights(true);
				mChannel.setDescription(description);
				mChannel.enableLights(true);
				mChannel.setLightColor(Color.GREEN);
				mChannel.enableVibration(true);
				mChannel.setVibrationPattern(new long[] { 100, 200, 300, 400, 500, 400, 300, 200, 400 });
				// This runs on every alarm; registering an existing channel id again is allowed,
				// and the system keeps that channel's earlier settings.
				notificationManager.createNotificationChannel(mChannel);
				
				Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID);
				builder.setAutoCancel(true).setContentIntent(contentIntent)
						.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("message"))
						.setOngoing(false).setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis());
				notification = builder.build();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
				builder.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("message"))
						.setSmallIcon(R.drawable.icon).setContentIntent(contentIntent).setAutoCancel(true)
						.setOngoing(false).setWhen(System.currentTimeMillis());
				notification = builder.build();
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				Notification.Builder builder = new Notification.Builder(context);
				builder.setAutoCancel(true).setContentIntent(contentIntent)
						.setContentTitle(intent.getStringExtra("title")).setContentText(intent.getStringExtra("message"))
						.setOngoing(false).setSmallIcon(R.drawable.icon).setWhen(System.currentTimeMillis());
				notification = builder.build();
			}
			notificationManager.notify(NOTIFY_ID, notification);
		} else if (LOCAL_NOTIFY_RECEIVER.equals(intent.getAction())) {
			BasicSDKLog.d("receive notify");

			String packageName = context.getPackageName();
			// Relaunches only when the app is not in the foreground, so a tap while it is open
			// just dismisses the notification.
			if (!isGameRunning(context, packageName)) {
				Intent mainAct = new Intent(Intent.ACTION_MAIN, null);
				mainAct.addCategory(Intent.CATEGORY_LAUNCHER);
				mainAct.setPackage(packageName);
				List<ResolveInfo> pkgAct = context.getPackageManager().queryIntentActivities(mainAct, 0);
				// Takes the first launcher activity the package manager lists for this package.
				String className = pkgAct.iterator().next().activityInfo.name;
				ComponentName activityName = new ComponentName(packageName, className);
				Intent gameIntent = new Intent();
				gameIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				gameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				gameIntent.setComponent(activityName);
				gameIntent.putExtra("isPush", true);
				context.startActivity(gameIntent);
			}
		}
	}

	/**
	 * Reports whether the top activity of the newest running task belongs to the given package;
	 * getRunningTasks(1) returns at most one task.
	 */
	private boolean isGameRunning(Context context, String packagename) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (packagename.equals(task.topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

}
