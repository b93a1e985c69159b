package cn.velmeria.health.manager.warn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.receiver.MeasureWarnReceiver;

/**
 * Reminds the user to measure again: createTimer sets an alarm that sends MeasureWarnReceiver
 * the record type, device type and state ("recordType", "deviceType", "state"). Blood pressure
 * is measured again after 5 minutes, blood sugar after 2 hours (state 2, after the meal), the
 * others after a day. One alarm per record type; a new one replaces the old.
 */
public class MeasureWarnManager {

	static final long BLOOD_PRESSURE_DELAY = 5 * 60 * 1000L;
	static final long BLOOD_SUGAR_DELAY = 2 * 60 * 60 * 1000L;
	static final long OTHER_DELAY = 24 * 60 * 60 * 1000L;

	public void createTimer(int recordType, int deviceType) {
		Context context = HApplication.getInstance();
		long delay = OTHER_DELAY;
		int state = -1;
		if (recordType == 1) {
			delay = BLOOD_PRESSURE_DELAY;
		} else if (recordType == 5) {
			delay = BLOOD_SUGAR_DELAY;
			state = 2;
		}
		Intent intent = new Intent(context, MeasureWarnReceiver.class);
		intent.putExtra("recordType", recordType);
		intent.putExtra("deviceType", deviceType);
		intent.putExtra("state", state);
		PendingIntent pending = PendingIntent.getBroadcast(context, recordType, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
	}
}
