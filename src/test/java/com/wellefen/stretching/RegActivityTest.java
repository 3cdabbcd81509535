/*
 * Robolectric tests of RegActivity's schedule form: reading the defaults or the saved row, the
 * day, time and interval dialogs, the on/off switch, and the save button. Saving checks that the
 * start is not after the end, saves the row and registers or cancels the alarm through
 * StretchAlarmReceiver. Each helper acts through the views the user would touch, and save() reads
 * back the first StretchingVo row, which is null when nothing was saved.
 */
package com.wellefen.stretching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import com.orm.query.Select;
import com.wellefen.stretching.dbvo.StretchingVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
	/**
	 * JUnit builds a new instance for each test method, so each test starts with a freshly set-up
	 * activity.
	 */
	private final RegActivity activity = Robolectric.setupActivity(RegActivity.class);

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(activity, id);
	}

	private StretchingVo save() {
		activity.findViewById(R.id.regStretching).performClick();
		return Select.from(StretchingVo.class).first();
	}

	private String nextAlarmToast(long millis) {
		// Formats in the default time zone and must match the toast text the activity shows for a
		// saved alarm.
		return "Next alarm: " + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	private void pickTime(int layout, int hour, int minute) {
		activity.findViewById(layout).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Confirming through the positive button passes the time to the listener, which
		// IntervalTimePicker rounds down, e.g. 10:37 to 10:35 and 17:04 to 17:00.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void opensWithDefaultsThenWithTheSavedRow() {
		// With no row saved, the form shows Monday to Friday, 09:00 to 18:00 and hourly reminders,
		// and no next-alarm toast.
		assertEquals("Monday, Tuesday, Wednesday, Thursday, Friday", text(R.id.weekDayText));
		assertEquals("09:00", text(R.id.sTimeText));
		assertEquals("18:00", text(R.id.eTimeText));
		assertEquals("1 hour", text(R.id.intervalText));
		assertNull(ShadowToast.getLatestToast());

		StretchingVo vo = new StretchingVo();
		// 65 = 1 + 64, bits 0 and 6, shown as Monday and Sunday.
		vo.setStretchingDay(65);
		vo.setStartHour(7);
		vo.setStartMinute(5);
		vo.setEndHour(20);
		vo.setEndMinute(30);
		vo.setNotiInterval(2);
		// A saved alarmTime makes the reopened screen toast the next alarm; notiEnabled was left
		// false, so the switch shows off.
		vo.setAlarmTime(1797400800000L);
		vo.save();
		RegActivity reopened = Robolectric.setupActivity(RegActivity.class);
		assertEquals("Monday, Sunday", text(reopened, R.id.weekDayText));
		assertEquals("07:05", text(reopened, R.id.sTimeText));
		assertEquals("20:30", text(reopened, R.id.eTimeText));
		assertEquals("3 hours", text(reopened, R.id.intervalText));
		assertEquals(R.drawable.off_btn, shadowOf(((ImageButton) reopened.findViewById(R.id.alarmStatus)).getDrawable()).getCreatedFromResId());
		assertEquals(nextAlarmToast(1797400800000L), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weekDayDialogKeepsOnOkAndDropsOnCancel() {
		activity.findViewById(R.id.weekDay).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// From the default Monday to Friday, item 0 clears Monday and item 6 adds Sunday.
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(6);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tuesday, Wednesday, Thursday, Friday, Sunday", text(R.id.weekDayText));

		activity.findViewById(R.id.weekDay).performClick();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel drops this toggle of Tuesday, so the text and the saved mask keep the first
		// result.
		shadowOf(dialog).clickOnItem(1);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Tuesday, Wednesday, Thursday, Friday, Sunday", text(R.id.weekDayText));
		// Bits 1 to 4 and 6, Tuesday to Friday and Sunday, make 94.
		assertEquals(2 + 4 + 8 + 16 + 64, save().getStretchingDay());
	}

	@Test
	public void timePickersRoundTheMinuteDownToTheStep() {
		pickTime(R.id.startTime, 10, 37);
		pickTime(R.id.endTime, 17, 4);
		assertEquals("10:35", text(R.id.sTimeText));
		assertEquals("17:00", text(R.id.eTimeText));
		StretchingVo saved = save();
		assertEquals(35, saved.getStartMinute());
		assertEquals(17, saved.getEndHour());
	}

	@Test
	public void intervalDialogSetsTheRepeat() {
		activity.findViewById(R.id.interval).performClick();
		// Item 2 shows 3 hours and is stored as index 2, since the step is index + 1 hours.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("3 hours", text(R.id.intervalText));
		assertEquals(2, save().getNotiInterval());
	}

	@Test
	public void switchTogglesItsImage() {
		ImageButton button = (ImageButton) activity.findViewById(R.id.alarmStatus);
		// The switch starts on, so the first click turns it off.
		button.performClick();
		assertEquals(R.drawable.off_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		assertEquals(R.drawable.on_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void saveChecksTheHoursThenRegistersOrCancelsTheAlarm() {
		pickTime(R.id.startTime, 19, 0);
		// 19:00 is after the default end of 18:00, so saving shows an error dialog and stores no
		// row.
		assertNull(save());
		assertEquals("The start time must not be after the end time.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		pickTime(R.id.startTime, 8, 0);
		StretchingVo saved = save();
		AlarmManager alarmManager = activity.getSystemService(AlarmManager.class);
		assertEquals(saved.getAlarmTime(), shadowOf(alarmManager).peekNextScheduledAlarm().triggerAtTime);
		assertEquals(nextAlarmToast(saved.getAlarmTime()), ShadowToast.getTextOfLatestToast());

		// With the switch off, saving cancels the registered alarm and stores 0.
		activity.findViewById(R.id.alarmStatus).performClick();
		assertEquals(0, save().getAlarmTime());
		assertNull(shadowOf(alarmManager).peekNextScheduledAlarm());
		assertEquals("The stretching alarm is disabled.", ShadowToast.getTextOfLatestToast());
	}
}
