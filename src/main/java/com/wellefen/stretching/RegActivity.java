/*
 * Edits the single stretching schedule (days, start and end time, repeat interval, on/off), and
 * posts the stretching notification. setInitView loads the first StretchingVo row, or defaults,
 * and stores each value as the tag of its layout or button. The listeners set in onResume change
 * those tags through dialogs and the time picker. The register button reads the tags back into the
 * same StretchingVo, saves it, and schedules it with StretchAlarmReceiver. View tags are therefore
 * the state shared between the editing dialogs and saving. notifyStretching is static and does not
 * touch this state.
 */
package com.wellefen.stretching;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.wellefen.stretching.async.ImageGetTask;
import com.wellefen.stretching.async.PostJsonTask;
import com.wellefen.stretching.base.Constants;
import com.wellefen.stretching.common.IntervalTimePicker;
import com.wellefen.stretching.common.Utils;
import com.wellefen.stretching.dbvo.StretchingVo;
import com.wellefen.stretching.dbvo.YouTubeVo;
import com.orm.query.Select;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class RegActivity extends Activity {

	/**
	 * setAlarm returns the Calendar of the next alarm, or null, and the register handler reports
	 * that to the user.
	 */
	private StretchAlarmReceiver alarm;
	private final Logger log = Logger.getLogger(getClass());

	private LinearLayout weekDayLayout;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private LinearLayout intervalLayout;
	private TextView startTimeText;
	private TextView endTimeText;
	private TextView intervalText;

	private Button testBtn;
	private Button regStretching;
	private ImageButton alarmStatusBtn;

	/**
	 * The one row this screen edits. It is loaded in setInitView and saved again by the register
	 * button.
	 */
	private StretchingVo stretchingVo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regalaram);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		alarm = new StretchAlarmReceiver();
		// The listeners in onResume use the views and stretchingVo found here, so this must run in
		// onCreate, which precedes onResume.
		setInitView();
		testBtn = (Button) findViewById(R.id.test);

		testBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// notifyStretching blocks on network results, so it runs on a new thread instead
				// of the click thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						notifyStretching(RegActivity.this);
					}
				}).start();
			}
		});
	}

	/**
	 * Posts the stretching notification with a video from the content server. The test button and
	 * StretchAlarmReceiver, when the alarm fires, both call it.
	 */
	static void notifyStretching(Context context) {
		// Both tasks are waited on with get(), so this does not return until the JSON and the
		// thumbnail request have finished, and its callers run it off the main thread.
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent playerIntent = new Intent(context, PlayerViewActivity.class);
		PostJsonTask pjt = new PostJsonTask();
		String vodKey = "";
		YouTubeVo vod = null;
		Bitmap bitmap = null;

		try {
			// Any failure fetching or parsing the JSON is caught here and leaves vod null, so the
			// fallback below is used.
			try {
				String res = pjt.execute("/view/CA001/" + Constants.LOCALE_LANGUAGE).get();
				Gson gson = new Gson();
				vod = gson.fromJson(res, YouTubeVo.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The fallback video makes sure the notification always has a key and a title.
			if (vod == null) {
				vod = new YouTubeVo();
				vod.setVodId("xxL8V1vwBnE");
				vod.setTitle("Easy Back and Hamstring Stretching Exercise to do at the Office");
			}
			vodKey = vod.getVodId();
			// Only this wait can raise the two exceptions caught below. On either one, bitmap
			// stays null and the notification is posted without a picture.
			bitmap = new ImageGetTask().execute(vod.getThumbnail()).get();
		} catch (InterruptedException e2) {
			e2.printStackTrace();
		} catch (ExecutionException e2) {
			e2.printStackTrace();
		}
		playerIntent.putExtra("vodKey", vodKey);
		playerIntent.putExtra("title", vod.getTitle());
		// The current time in milliseconds is cast to int, keeping the low 32 bits, so that
		// successive notifications usually get different PendingIntent request codes.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestID, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// BigTextStyle is the default style. It is replaced by BigPictureStyle below when a
		// thumbnail was loaded.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(vod.getTitle())
				.setStyle(new NotificationCompat.BigTextStyle().bigText(Utils.getString(context, R.string.preview)))
				.setContentText(Utils.getString(context, R.string.preview)).setPriority(Notification.PRIORITY_HIGH).setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
				.setAutoCancel(true);

		if (bitmap != null) {
			Logger.getLogger(RegActivity.class).info("bic picture");
			NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
			bigPicStyle.bigPicture(bitmap);
			bigPicStyle.setBigContentTitle(vod.getTitle());
			bigPicStyle.setSummaryText(Utils.getString(context, R.string.preview));
			mBuilder.setStyle(bigPicStyle);
			mBuilder.setLargeIcon(bitmap);
		}
		mBuilder.setContentIntent(contentIntent);
		// A fixed id makes each new notification replace the previous one instead of stacking.
		mNotificationManager.notify(124165, mBuilder.build());

		Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern waits 0 ms, vibrates 2000 ms, waits 0 ms, then vibrates 1000 ms. A repeat
		// index of -1 plays it once.
		long[] pattern = { 0, 2000, 0, 1000 };
		vibe.vibrate(pattern, -1);
	}

	private void setInitView() {
		// The repeat options are indexed by notiInterval, so a stored interval must be a valid
		// index into this array.
		final String[] items = Utils.getStringArray(this, R.array.items);

		weekDayLayout = (LinearLayout) findViewById(R.id.weekDay);
		regStretching = (Button) findViewById(R.id.regStretching);

		startTimeLayout = (LinearLayout) findViewById(R.id.startTime);
		endTimeLayout = (LinearLayout) findViewById(R.id.endTime);
		startTimeText = (TextView) findViewById(R.id.sTimeText);
		endTimeText = (TextView) findViewById(R.id.eTimeText);
		intervalLayout = (LinearLayout) findViewById(R.id.interval);
		alarmStatusBtn = (ImageButton) findViewById(R.id.alarmStatus);

		intervalText = (TextView) intervalLayout.findViewById(R.id.intervalText);
		// Only the first stored row is read, so the screen edits one schedule.
		stretchingVo = Select.from(StretchingVo.class).first();

		// With nothing stored, the defaults are day mask 31, 09:00 to 18:00, interval index 0 and
		// alarm on. They live only in the tags until the user registers.
		if (stretchingVo == null) {
			stretchingVo = new StretchingVo();
			weekDayLayout.setTag(31);
			stretchingVo.setStretchingDay(31);
			startTimeLayout.setTag(new Time(9, 0));
			endTimeLayout.setTag(new Time(18, 0));
			intervalLayout.setTag(0);
			intervalText.setText(Utils.getString(this, R.string.oneHour));
			alarmStatusBtn.setTag(true);
		} else {
			weekDayLayout.setTag(stretchingVo.getStretchingDay());
			startTimeLayout.setTag(new Time(stretchingVo.getStartHour(), stretchingVo.getStartMinute()));

			TextView sTimeText = (TextView) startTimeLayout.findViewById(R.id.sTimeText);
			sTimeText.setText(String.format("%02d", stretchingVo.getStartHour()) + ":" + String.format("%02d", stretchingVo.getStartMinute()));

			endTimeLayout.setTag(new Time(stretchingVo.getEndHour(), stretchingVo.getEndMinute()));

			TextView eTimeText = (TextView) endTimeLayout.findViewById(R.id.eTimeText);
			eTimeText.setText(String.format("%02d", stretchingVo.getEndHour()) + ":" + String.format("%02d", stretchingVo.getEndMinute()));

			intervalLayout.setTag(stretchingVo.getNotiInterval());
			intervalText.setText(items[stretchingVo.getNotiInterval()]);
			alarmStatusBtn.setTag(stretchingVo.isNotiEnabled());

			if (stretchingVo.isNotiEnabled()) {
				alarmStatusBtn.setImageResource(R.drawable.on_btn);
			} else {
				alarmStatusBtn.setImageResource(R.drawable.off_btn);
			}

			// A positive alarmTime means an alarm was scheduled earlier, and its date is shown in
			// a toast.
			if (stretchingVo.getAlarmTime() > 0) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(stretchingVo.getAlarmTime());
				SimpleDateFormat sdf = new SimpleDateFormat(Utils.getString(this, R.string.dateformat));
				String nextAlaram = sdf.format(calendar.getTime());
				String nextAlaramText = Utils.getString(this, R.string.nexAlarmText);
				Toast.makeText(RegActivity.this, nextAlaramText + nextAlaram, Toast.LENGTH_LONG).show();
			}
		}
		// The day mask becomes seven booleans, then the checked day names are joined for display.
		String week = booleanArrToWeek(Utils.intToBooleanArr(stretchingVo.getStretchingDay(), 7));
		TextView weekDayText = (TextView) weekDayLayout.findViewById(R.id.weekDayText);
		weekDayText.setText(week);
	}

	@Override
	protected void onResume() {
		super.onResume();

		regStretching.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A missing day tag falls back to mask 31.
				stretchingVo.setStretchingDay(weekDayLayout.getTag() == null ? 31 : (Integer) weekDayLayout.getTag());
				Time startTime = (Time) startTimeLayout.getTag();
				Time endTime = (Time) endTimeLayout.getTag();
				// A start later than the end, such as 09:30 to 09:10, is refused.
				if (startTime.getHour() > endTime.getHour() || (startTime.getHour() == endTime.getHour() && startTime.getMin() > endTime.getMin())) {
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(RegActivity.this);
					alertDialog.setPositiveButton(Utils.getString(RegActivity.this, R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					alertDialog.setMessage(Utils.getString(RegActivity.this, R.string.timeCheck));
					alertDialog.create();
					alertDialog.show();
				} else {
					// The tags are copied into the row only after the time check passes, so a
					// refused time leaves the row untouched.
					stretchingVo.setStartHour(startTime.getHour());
					stretchingVo.setEndHour(endTime.getHour());
					stretchingVo.setStartMinute(startTime.getMin());
					stretchingVo.setEndMinute(endTime.getMin());
					// The interval tag holds an Integer index, read back through its string form.
					stretchingVo.setNotiInterval(Integer.parseInt(intervalLayout.getTag().toString()));
					stretchingVo.setNotiEnabled(Boolean.parseBoolean((alarmStatusBtn.getTag().toString())));
					stretchingVo.save();
					// Scheduling follows save(), so the alarm is set from the values just stored.
					Calendar calendar = alarm.setAlarm(RegActivity.this, stretchingVo);

					if (calendar != null) {
						SimpleDateFormat sdf = new SimpleDateFormat(Utils.getString(RegActivity.this, R.string.dateformat));
						String nextAlaram = sdf.format(calendar.getTime());
						String nextAlaramText = Utils.getString(RegActivity.this, R.string.nexAlarmText);
						Toast.makeText(RegActivity.this, nextAlaramText + nextAlaram, Toast.LENGTH_LONG).show();
					} else {
						// A null result is explained only when the alarm was switched off. An
						// enabled alarm with no next time shows nothing.
						if (!Boolean.parseBoolean(alarmStatusBtn.getTag().toString())) {
							Toast.makeText(RegActivity.this, Utils.getString(RegActivity.this, R.string.disableAlarm), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});

		startTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Time time = (Time) v.getTag();
				// setInitView always sets this tag, so the 09:00 fallback applies only if the tag
				// is missing.
				if (time == null) {
					time = new Time(9, 0);
				}
				// TimerSetListener writes the chosen time back into the same layout's tag and
				// text.
				IntervalTimePicker mTimePicker = new IntervalTimePicker(RegActivity.this, new TimerSetListener(startTimeLayout, startTimeText), time.getHour(), time.getMin(), true);
				mTimePicker.show();
			}
		});

		endTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Time time = (Time) v.getTag();
				if (time == null) {
					time = new Time(18, 0);
				}
				IntervalTimePicker mTimePicker = new IntervalTimePicker(RegActivity.this, new TimerSetListener(endTimeLayout, endTimeText), time.getHour(), time.getMin(), true);
				mTimePicker.show();
			}
		});

		intervalLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The stored index is preselected in the dialog.
				dialogSelectOption((LinearLayout) v, Integer.parseInt(v.getTag().toString()));
			}
		});

		alarmStatusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This only flips the Boolean tag and image. Nothing is saved or scheduled until
				// the register button is pressed.
				if ((Boolean) v.getTag()) {
					alarmStatusBtn.setImageResource(R.drawable.off_btn);
					v.setTag(false);
				} else {
					alarmStatusBtn.setImageResource(R.drawable.on_btn);
					v.setTag(true);
				}
			}
		});

		weekDayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// A missing tag becomes mask 0, so no day starts checked.
				final int tag = v.getTag() == null ? 0 : (Integer) v.getTag();
				dialogMultiOption((LinearLayout) v, tag);
			}
		});
	}

	/**
	 * Choosing an item stores its index as the tag and closes the dialog at once. No confirm step
	 * is needed.
	 */
	private void dialogSelectOption(final LinearLayout linearLayout, int idx) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(Utils.getString(this, R.string.setRepeat));
		final String[] items = Utils.getStringArray(this, R.array.items);
		ab.setSingleChoiceItems(items, idx, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				TextView myTextView = (TextView) linearLayout.findViewById(R.id.intervalText);
				myTextView.setText(items[whichButton]);
				linearLayout.setTag(whichButton);
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * checkTag is edited in place by each tick. Only OK turns it back into a mask tag and text, so
	 * Cancel leaves the previous selection as it was.
	 */
	private void dialogMultiOption(final LinearLayout linearLayout, int checked) {
		String[] weeks = Utils.getStringArray(this, R.array.week);
		final AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(Utils.getString(this, R.string.setWeek));
		final boolean[] checkTag = Utils.intToBooleanArr(checked, 7);
		ab.setMultiChoiceItems(weeks, checkTag, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				checkTag[which] = isChecked;
			}
		});
		ab.setPositiveButton(Utils.getString(this, R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				linearLayout.setTag(Utils.booleanArrToInt(checkTag));
				TextView myTextView = (TextView) linearLayout.findViewById(R.id.weekDayText);
				myTextView.setText(booleanArrToWeek(checkTag));
				dialog.dismiss();
			}
		});

		ab.setNegativeButton(Utils.getString(this, R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.show();
	}

	/**
	 * Joins the names of the true entries with ", " and trims the final separator. With entries 0
	 * and 2 set, "n0, n2, " becomes "n0, n2". With none set, the empty string is returned.
	 */
	public String booleanArrToWeek(boolean[] in) {
		String[] weeks = Utils.getStringArray(this, R.array.week);
		String week = "";
		for (int i = 0; i < in.length; i += 1) {
			if (in[i]) {
				week += weeks[i] + ", ";
			}
		}
		// no day selected: nothing to trim
		if (week.length() < 2) {
			return week;
		}
		return week.substring(0, week.length() - 2);
	}

	/**
	 * An hour and minute pair stored as the tag of the start and end time layouts.
	 */
	public class Time {
		int hour;
		int min;

		public Time(int hour, int min) {
			this.hour = hour;
			this.min = min;
		}

		public int getHour() {
			return hour;
		}

		public int getMin() {
			return min;
		}
	}

	/**
	 * Stores the picked time as a Time tag on the layout and shows it zero-padded, so 7 and 5
	 * display as "07:05".
	 */
	public class TimerSetListener implements TimePickerDialog.OnTimeSetListener {

		LinearLayout mButton;
		TextView textView;

		public TimerSetListener(LinearLayout button, TextView textView) {
			this.mButton = button;
			this.textView = textView;
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mButton.setTag(new Time(hourOfDay, minute));
			textView.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
		}
	}
}
