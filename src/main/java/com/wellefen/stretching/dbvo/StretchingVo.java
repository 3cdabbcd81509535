/*
 * A row that Sugar ORM keeps in the database: setters only change the object, and nothing is
 * stored until save, which StretchAlarmReceiver.setAlarm calls after writing alarmTime. No setter
 * checks its value.
 */
package com.wellefen.stretching.dbvo;

import com.orm.SugarRecord;

/**
 * The stretching schedule. stretchingDay is a day mask (bit i is R.array.week[i]), notiInterval an
 * index into R.array.items, and alarmTime the millis of the next alarm, 0 when none is set.
 */
public class StretchingVo extends SugarRecord {
	/**
	 * Bit 0 is Monday, as nextAlarm maps DAY_OF_WEEK; e.g. 65 sets bits 0 and 6, Monday and
	 * Sunday.
	 */
	private int stretchingDay;
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	/**
	 * nextAlarm steps notiInterval + 1 hours, so 0 is hourly and 2 is every 3 hours.
	 */
	private int notiInterval;
	private boolean notiEnabled;
	private long alarmTime;

	public int getStretchingDay() {
		return stretchingDay;
	}

	public void setStretchingDay(int stretchingDay) {
		this.stretchingDay = stretchingDay;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getStartMinute() {
		return startMinute;
	}

	public void setStartMinute(int startMinute) {
		this.startMinute = startMinute;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getEndMinute() {
		return endMinute;
	}

	public void setEndMinute(int endMinute) {
		this.endMinute = endMinute;
	}

	public int getNotiInterval() {
		return notiInterval;
	}

	public void setNotiInterval(int notiInterval) {
		this.notiInterval = notiInterval;
	}

	public boolean isNotiEnabled() {
		return notiEnabled;
	}

	public void setNotiEnabled(boolean notiEnabled) {
		this.notiEnabled = notiEnabled;
	}

	public long getAlarmTime() {
		return alarmTime;
	}

	public void setAlarmTime(long alarmTime) {
		this.alarmTime = alarmTime;
	}
}
