/*
 * Robolectric tests of PlayerViewActivity with ContentServer on port 8080, started before and
 * stopped after each test. The list and the thumbnails arrive through background tasks whose
 * results run on the main looper, so the tests poll with sleeps and idle the looper. The player
 * view in stubs shows the cued video id as its text, which is what text(..., R.id.youtube_view)
 * reads.
 */
package com.wellefen.stretching;

import static com.wellefen.stretching.RegActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewActivityTest {
	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start(8080);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Opens the player and waits until its list has come from the server. */
	private PlayerViewActivity open(Intent intent) throws InterruptedException {
		PlayerViewActivity player = Robolectric.buildActivity(PlayerViewActivity.class, intent).setup().get();
		LinearLayout list = (LinearLayout) player.findViewById(R.id.vodlist);
		for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
			Thread.sleep(50);
			// Idling runs the finished task's onPostExecute, queued on the main looper; without it
			// the list would never fill and the loop would end after about 5 s.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return player;
	}

	@Test
	public void opensFromTheNotificationAndGoesBack() throws Exception {
		Intent intent = shadowOf(NotificationTest.clickTest().contentIntent).getSavedIntent();
		PlayerViewActivity player = open(intent);
		// The video the notification named is the one cued, checked by id and by title.
		assertEquals(intent.getStringExtra("vodKey"), text(player, R.id.youtube_view));
		assertEquals(intent.getStringExtra("title"), text(player, R.id.title));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		player.findViewById(R.id.back).performClick();
		assertEquals(RegActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listShowsTheServersVideosTwoToARow() throws Exception {
		PlayerViewActivity player = open(new Intent());
		assertEquals("2H7Xrlue3aw", text(player, R.id.youtube_view));
		LinearLayout list = (LinearLayout) player.findViewById(R.id.vodlist);
		// Two rows with an empty b slot in the second: three videos, two to a row.
		assertEquals(2, list.getChildCount());
		assertEquals("Wrist and forearm stretch for typists", ((TextView) list.getChildAt(1).findViewById(R.id.aTitle)).getText().toString());
		assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.bTitle)).getText().toString());

		// Row 0's b slot holds the second video; its thumbnail loads separately, so the test waits
		// for it too.
		ImageView second = (ImageView) list.getChildAt(0).findViewById(R.id.bImage);
		for (int i = 0; i < 100 && second.getDrawable() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(second.getDrawable());
		second.performClick();
		assertEquals("enBack00002", text(player, R.id.youtube_view));
		assertEquals("Five minute lower back stretch", text(player, R.id.title));

		// A list whose thumbnail is slow to come still shows at once.
		player.response("[{\"title\":\"Slow\",\"thumbnail\":\"http://localhost:" + NotificationTest.stallServer(0) + "\"}]");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Slow", ((TextView) list.getChildAt(2).findViewById(R.id.aTitle)).getText().toString());
		assertNull(((ImageView) list.getChildAt(2).findViewById(R.id.aImage)).getDrawable());
	}
}
