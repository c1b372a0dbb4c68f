/*
 * Runs when a scheduled alarm broadcast arrives and posts a notification with the carried text
 * under the carried id; tapping it broadcasts to NotificationStarter. For repeating modes on
 * KitKat and later, it then books the next exact alarm back to itself with the same extras,
 * counted from the current time. Each delivery therefore schedules the one after it.
 */
package com.quavotor.croods;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fkysr.gptw.R;

public class NotificationPublisher extends BroadcastReceiver
{
	
	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("notify_id", 0);
		String notify = intent.getStringExtra("notify");
		int mode = intent.getIntExtra("mode", 0);
		// The request code is the notify id, so each id has its own content PendingIntent, and
		// FLAG_UPDATE_CURRENT reuses it for repeats.
		PendingIntent pi = PendingIntent.getBroadcast(
				context,
				id,
				new Intent(context, NotificationStarter.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentText(notify);
		builder.setContentTitle(context.getResources().getString(R.string.notification_title));
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setTicker(context.getResources().getString(R.string.notification_ticker));
		builder.setAutoCancel(true);
		builder.setWhen(System.currentTimeMillis());
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		builder.setContentIntent(pi);
		Notification notification = builder.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
		
		// Before KitKat, GameService used setRepeating, so the system repeats the alarm itself and
		// nothing is booked here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}
		if(mode != 0) {
			long delay = System.currentTimeMillis();
			// Any non-zero mode other than 1 is treated as weekly here. For example, mode 2
			// delivered at time T next fires at T + 604,800,000 ms.
			if(mode == 1) {
				delay += 1000 * 3600 * 24;
			}
			else {
				delay += 1000 * 3600 * 24 * 7;
			}
			//交付系统处理
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			
			Intent repeatIntent = new Intent(context, getClass());
			repeatIntent.putExtra("delay", delay);
			repeatIntent.putExtra("mode", mode);
			repeatIntent.putExtra("notify_id", id);
			repeatIntent.putExtra("notify", notify);
			
			PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(context, id, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			Tools.PushPiList.add(repeatPendingIntent);
			am.setExact(AlarmManager.RTC_WAKEUP, delay, repeatPendingIntent);
		}
	}
	
}
