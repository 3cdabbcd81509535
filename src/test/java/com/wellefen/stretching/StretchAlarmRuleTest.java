/*
 * Calls the package-level setAlarm with a fixed now, so the next-alarm rule can be checked against
 * known dates. Each schedule is enabled and starts on the hour, and the shadow AlarmManager and
 * the returned Calendar show what was registered.
 */
package com.wellefen.stretching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;

import com.wellefen.stretching.dbvo.StretchingVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The rule of StretchAlarmReceiver.setAlarm, from Wednesday 2026-12-16 at the given time. */
@RunWith(RobolectricTestRunner.class)
public class StretchAlarmRuleTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/**
	 * Seconds and millis are zeroed, as nextAlarm does, so Calendar.equals compares like with
	 * like.
	 */
	private static Calendar at(int day, int hour, int minute) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2026, Calendar.DECEMBER, day, hour, minute, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private static StretchingVo schedule(int days, int startHour, int endHour, int endMinute, int interval) {
		StretchingVo vo = new StretchingVo();
		vo.setStretchingDay(days);
		vo.setStartHour(startHour);
		vo.setEndHour(endHour);
		vo.setEndMinute(endMinute);
		vo.setNotiInterval(interval);
		vo.setNotiEnabled(true);
		return vo;
	}

	private Calendar setAlarm(StretchingVo vo, int hour, int minute) {
		return new StretchAlarmReceiver().setAlarm(app, vo, at(16, hour, minute));
	}

	@Test
	public void laterTodayOnAnIntervalStep() {
		// Mask 31 is Monday to Friday, and interval index 1 is a 2-hour step: slots 9, 11, 13 and
		// on, so at 10:20 the next is 11:00.
		StretchingVo vo = schedule(31, 9, 18, 0, 1);
		assertEquals(at(16, 11, 0), setAlarm(vo, 10, 20));
		assertEquals(at(16, 11, 0).getTimeInMillis(), alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals(at(16, 11, 0).getTimeInMillis(), vo.getAlarmTime());
	}

	@Test
	public void nextChosenDayOnceTodaysWindowIsOver() {
		// 3-hour steps give 9, 12 and 15 (18:00 is past 17:30), so at 15:10 today is done and
		// Thursday at 9:00 follows; mask 32 is Saturday only, the 19th.
		assertEquals(at(17, 9, 0), setAlarm(schedule(31, 9, 17, 30, 2), 15, 10));
		assertEquals(at(19, 9, 0), setAlarm(schedule(32, 9, 18, 0, 0), 10, 20));
	}

	@Test
	public void weekWrapsToTheSameDay() {
		// Mask 4 is Wednesday only and today's 9:00 has passed, so the loop's last day, i = 7,
		// gives next Wednesday.
		assertEquals(at(23, 9, 0), setAlarm(schedule(4, 9, 9, 30, 0), 10, 20));
	}

	@Test
	public void noDayOrSwitchOffCancels() {
		StretchingVo vo = schedule(31, 9, 18, 0, 0);
		setAlarm(vo, 10, 20);
		vo.setNotiEnabled(false);
		assertNull(setAlarm(vo, 10, 20));
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, vo.getAlarmTime());

		vo.setNotiEnabled(true);
		setAlarm(vo, 10, 20);
		vo.setStretchingDay(0);
		assertNull(setAlarm(vo, 10, 20));
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
