package com.wellefen.stretching.common;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

/**
 * A TimePickerDialog whose picked minute reaches the listener rounded down to a step of
 * TIME_PICKER_INTERVAL minutes.
 */
public class IntervalTimePicker extends TimePickerDialog {
	public static final int TIME_PICKER_INTERVAL = 5;

	public IntervalTimePicker(Context context, final OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		super(context, new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				listener.onTimeSet(view, hourOfDay, minute / TIME_PICKER_INTERVAL * TIME_PICKER_INTERVAL);
			}
		}, hourOfDay, minute, is24HourView);
	}
}
