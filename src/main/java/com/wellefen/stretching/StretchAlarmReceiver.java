package com.wellefen.stretching;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellefen.stretching.common.Utils;
import com.wellefen.stretching.dbvo.StretchingVo;

import java.util.Calendar;

/**
 * Fires the stretching reminder, and sets the alarm of a schedule for RegActivity and BootReceiver.
 */
public class StretchAlarmReceiver extends BroadcastReceiver {
	private int requestCode = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// The notification waits on the network, so it is posted off the main thread.
		final PendingResult result = goAsync();
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegActivity.notifyStretching(context);
				result.finish();
			}
		}).start();
		StretchingVo stretchingVo = StretchingVo.findById(StretchingVo.class, intent.getLongExtra("id", 0));
		if (stretchingVo != null) {
			setAlarm(context, stretchingVo);
		}
	}

	/** The request code of the PendingIntent of later setAlarm calls. */
	public void setRequestCode(Long id) {
		requestCode = id.intValue();
	}

	/**
	 * Registers the schedule's next alarm, stores it in alarmTime and saves the row. Returns it, or
	 * null when the schedule is off or has no time left, and then cancels the pending alarm.
	 */
	public Calendar setAlarm(Context context, StretchingVo stretchingVo) {
		return setAlarm(context, stretchingVo, Calendar.getInstance());
	}

	Calendar setAlarm(Context context, StretchingVo stretchingVo, Calendar now) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, StretchAlarmReceiver.class);
		intent.putExtra("id", stretchingVo.getId());
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar next = stretchingVo.isNotiEnabled() ? nextAlarm(stretchingVo, now) : null;
		if (next == null) {
			alarmManager.cancel(pendingIntent);
			stretchingVo.setAlarmTime(0);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), pendingIntent);
			stretchingVo.setAlarmTime(next.getTimeInMillis());
		}
		stretchingVo.save();
		return next;
	}

	/**
	 * The first time after now, within a week, on a chosen day, that is the start time plus a whole
	 * number of intervals (notiInterval + 1 hours) and not after that day's end time.
	 */
	private Calendar nextAlarm(StretchingVo stretchingVo, Calendar now) {
		boolean[] days = Utils.intToBooleanArr(stretchingVo.getStretchingDay(), 7);
		for (int i = 0; i <= 7; i++) {
			Calendar time = (Calendar) now.clone();
			time.add(Calendar.DAY_OF_MONTH, i);
			// DAY_OF_WEEK counts from Sunday = 1, the week array from Monday = 0.
			if (!days[(time.get(Calendar.DAY_OF_WEEK) + 5) % 7]) {
				continue;
			}
			time.set(Calendar.HOUR_OF_DAY, stretchingVo.getEndHour());
			time.set(Calendar.MINUTE, stretchingVo.getEndMinute());
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			Calendar end = (Calendar) time.clone();
			time.set(Calendar.HOUR_OF_DAY, stretchingVo.getStartHour());
			time.set(Calendar.MINUTE, stretchingVo.getStartMinute());
			while (!time.after(end)) {
				if (time.after(now)) {
					return time;
				}
				time.add(Calendar.HOUR_OF_DAY, stretchingVo.getNotiInterval() + 1);
			}
		}
		return null;
	}
}
