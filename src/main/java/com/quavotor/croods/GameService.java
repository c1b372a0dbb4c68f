/*
 * Schedules notification alarms on request. Each start command carries a trigger time, an id, a
 * mode and a text; these are copied into a broadcast to NotificationPublisher and handed to
 * AlarmManager. Mode 0 fires once, mode 1 daily and mode 2 weekly. On KitKat and later only the
 * first exact alarm is set here, and NotificationPublisher books the next one each time it fires.
 * Every PendingIntent scheduled here is kept in a list so that destroying the service cancels
 * those alarms.
 */
package com.quavotor.croods;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class GameService extends Service {
	
	public final static String TAG = "GameService";
	
	/*
	 * 推送队列
	 */
	private List<PendingIntent> mPushPiList = new ArrayList<>();
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// a sticky restart delivers no intent
		if (intent == null) {
			return START_STICKY;
		}
		// This value goes straight to RTC_WAKEUP as the trigger time, so it is an absolute
		// wall-clock time in milliseconds, not a delay from now.
		long delay = intent.getLongExtra("delay", 0);
		int id = intent.getIntExtra("notify_id", 0);
		int mode = intent.getIntExtra("mode", 0);
		String notify = intent.getStringExtra("notify");
		
		Intent publishIntent = new Intent(GameService.this, NotificationPublisher.class);
		publishIntent.putExtra("delay", delay);
		publishIntent.putExtra("mode", mode);
		publishIntent.putExtra("notify_id", id);
		publishIntent.putExtra("notify", notify);
		// The notify id is the request code, so a later request with the same id reuses this
		// PendingIntent with updated extras, and AlarmManager replaces the earlier alarm for it.
		PendingIntent pi = PendingIntent.getBroadcast(GameService.this, id, publishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		if (mode == 0) {
			SetAlarmOnce(am, AlarmManager.RTC_WAKEUP, delay, pi);
		}
		else if (mode == 1) {
			SetAlarmRepeat(am, AlarmManager.RTC_WAKEUP, delay, 1000 * 3600 * 24, pi);
		}
		else if (mode == 2) {
			SetAlarmRepeat(am, AlarmManager.RTC_WAKEUP, delay, 1000 * 3600 * 24 * 7, pi);
		}
		// Added even when mode is outside 0 to 2 and no alarm was set.
		mPushPiList.add(pi);
		
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		AlarmManager am = (AlarmManager) this.getSystemService(ALARM_SERVICE);
		for(int i = 0; i != mPushPiList.size(); ++i) {
			PendingIntent pi = mPushPiList.get(i);
			am.cancel(pi);
			pi.cancel();
		}
		mPushPiList.clear();
	}
	
	/**
	 * 兼容4.4设置推送触发
	 */
	private void SetAlarmOnce(AlarmManager am, int type, long triggerAtMillis, PendingIntent operation) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(type, triggerAtMillis, operation);
		} else {
			am.set(type, triggerAtMillis, operation);
		}
	}
	
	/**
	 * 兼容4.4设置推送触发
	 */
	private void SetAlarmRepeat(AlarmManager am, int type, long triggerAtMillis, long interval, PendingIntent operation) {
		// From KitKat on, interval is not used and a single exact alarm is set.
		// NotificationPublisher then books each following alarm when this one fires.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			am.setExact(type, triggerAtMillis, operation);
		} else {
			am.setRepeating(type, triggerAtMillis, interval, operation);
		}
	}
	
}
