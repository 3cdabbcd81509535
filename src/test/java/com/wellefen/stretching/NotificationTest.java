/*
 * Robolectric tests of the stretching notification, posted under id 124165 either by RegActivity's
 * test button or by a fired StretchAlarmReceiver alarm. The notification is built on a background
 * thread after a request to the server on port 8080, so the tests wait on posted(), which polls
 * for the vibration that comes after it. Port 8080 is either served by ContentServer or held by
 * stallServer. That lets a test check that nothing is posted at once, and that the notification
 * falls back to a fixed video when the server gives no answer.
 */
package com.wellefen.stretching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import com.sun.net.httpserver.HttpServer;
import com.wellefen.stretching.dbvo.StretchingVo;

import contentserver.ContentServer;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow of the app's AlarmManager, whose scheduled alarms the schedule tests compare with
	 * the alarmTime saved in the row.
	 */
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	/** Clicks the test button and gives back the notification it posts. */
	static Notification clickTest() throws InterruptedException {
		Robolectric.setupActivity(RegActivity.class).findViewById(R.id.test).performClick();
		return posted();
	}

	/** Waits until the phone vibrated, which follows the notification, and gives that back. */
	static Notification posted() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// Polls at most 100 times 50 ms, about 5 s; if the pattern never appears, getNotification
		// gives null and the caller's asserts fail instead of hanging.
		for (int i = 0; i < 100 && shadowOf(app.getSystemService(Vibrator.class)).getPattern() == null; i++) {
			Thread.sleep(50);
		}
		return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(124165);
	}

	/** A server that takes the next request and drops it 2 s later, unanswered; gives its port. */
	static int stallServer(int port) throws Exception {
		// Port 0 lets the system pick a free port, which is why the bound port is returned.
		ServerSocket stalled = new ServerSocket(port);
		new Thread(() -> {
			// Closing both sockets at the end of the try drops the held connection, so the client
			// sees it end with no response; only one connection is accepted.
			try (stalled; Socket held = stalled.accept()) {
				Thread.sleep(2000);
			} catch (Exception e) {
			}
		}).start();
		return stalled.getLocalPort();
	}

	private StretchingVo savedSchedule() {
		StretchingVo vo = new StretchingVo();
		// All seven day bits, a window from 00:00 (the unset start) to 23:55 and interval index 0
		// give hourly slots from 00:00 to 23:00 every day, so setAlarm always finds one within the
		// next hour.
		vo.setStretchingDay(127);
		vo.setEndHour(23);
		vo.setEndMinute(55);
		vo.setNotiEnabled(true);
		vo.save();
		return vo;
	}

	@Test
	public void testButtonNotifiesWithTheServersVideo() throws Exception {
		HttpServer server = ContentServer.start(8080);
		Notification notification;
		try {
			notification = clickTest();
		} finally {
			// Stopped in finally so a failing click does not leave port 8080 bound for the next
			// test.
			server.stop(0);
		}
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(PlayerViewActivity.class.getName(), open.getComponent().getClassName());
		// Robolectric's default locale is English, so the request path ends in en and the served
		// id is expected to start with it.
		assertTrue(open.getStringExtra("vodKey").startsWith("en"));
		assertEquals(open.getStringExtra("title"), notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Time to stretch! Tap to watch the video.", notification.extras.getString(Notification.EXTRA_TEXT));
		assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
		// No delay, 2000 ms on, no pause, 1000 ms on.
		assertArrayEquals(new long[] { 0, 2000, 0, 1000 }, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
	}

	@Test
	public void testButtonDoesNotWaitForAStalledServerAndFallsBack() throws Exception {
		stallServer(8080);
		Robolectric.setupActivity(RegActivity.class).findViewById(R.id.test).performClick();
		// Checked right after the click: the click must return before the stalled request ends, so
		// nothing is posted yet.
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(124165));
		Notification notification = posted();
		// Once the stalled connection is dropped, about 2 s later, the notification falls back to
		// this fixed video with no picture.
		assertEquals("Easy Back and Hamstring Stretching Exercise to do at the Office", notification.extras.getString(Notification.EXTRA_TITLE));
		assertNull(notification.extras.get(Notification.EXTRA_PICTURE));
		assertEquals("xxL8V1vwBnE", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("vodKey"));
	}

	@Test
	public void firedAlarmNotifiesAndRegistersTheNextOne() throws Exception {
		StretchingVo vo = savedSchedule();
		new StretchAlarmReceiver().setAlarm(app, vo);
		stallServer(8080);
		// getNextScheduledAlarm removes the alarm from the shadow's list, and send fires its
		// broadcast; idling the main looper runs onReceive, whose setAlarm registers the next
		// alarm while the notification thread still waits on the stalled server.
		alarms.getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(124165));
		assertNotNull(posted());
		// The only alarm left is the one onReceive registered, and its time is the one saved in
		// the row.
		assertEquals(StretchingVo.findById(StretchingVo.class, vo.getId()).getAlarmTime(), alarms.peekNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void bootRegistersTheSavedAlarmAgain() {
		StretchingVo vo = savedSchedule();
		// savedSchedule registers no alarm and leaves alarmTime at 0, so a future time here can
		// only come from the boot broadcast's receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		long alarmTime = StretchingVo.findById(StretchingVo.class, vo.getId()).getAlarmTime();
		assertTrue(alarmTime > System.currentTimeMillis());
		assertEquals(alarmTime, alarms.peekNextScheduledAlarm().triggerAtTime);
	}
}
