/*
 * Plays a YouTube video picked by the "vodKey" intent extra and, in portrait, loads a list of
 * videos for VodListView. onCreate starts the player initialization and shows a loading dialog.
 * onInitializationSuccess closes that dialog and cues the video. onPortrait starts a PostJsonTask
 * whose JSON reply comes back through response(). response() forwards it to VodListView as a
 * Message, but only while the tracked orientation is portrait or still undefined. The orientation
 * field changes only in onConfigurationChanged, so it keeps its default of 0
 * (ORIENTATION_UNDEFINED) until the first configuration change.
 */
package com.wellefen.stretching;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.wellefen.stretching.async.PostJsonTask;
import com.wellefen.stretching.base.Constants;
import com.wellefen.stretching.common.Utils;
import com.wellefen.stretching.uihandler.VodListView;

import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class PlayerViewActivity extends YouTubeFailureRecoveryActivity implements PostJsonTask.Callback {

	private final Logger log = Logger.getLogger(getClass());
	private YouTubePlayerView youTubeView;

	public TextView titleText;
	private LinearLayout backBtn;
	private LinearLayout playerWrap;
	public LayoutInflater inflater;

	public YouTubePlayer player;
	private ProgressDialog progressDialog;

	private PostJsonTask pjt;

	private VodListView vodListView;
	private int orientation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below Jelly Bean, full screen comes from this window flag. From Jelly Bean on, onResume
		// sets SYSTEM_UI_FLAG_FULLSCREEN instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.playerview);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// Initialization is asynchronous, and its result arrives in onInitializationSuccess with
		// this activity as the listener.
		youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// In landscape no list request is made at creation. Only a later change to portrait
		// fetches it.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			onPortrait();
		}
		// The dialog stays up until the player reports success and dismissProgressDialog runs.
		showProgressDialog(Utils.getString(this, R.string.loading));
		vodListView = new VodListView(this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		dismissProgressDialog();
		this.player = player;
		// A restored player keeps its own state, so a video is cued only on a fresh start.
		if (!wasRestored) {
			String vodKey = getIntent().getStringExtra("vodKey");
			log.info("vodKey : ... " + vodKey);
			if (vodKey != null) {
				player.cueVideo(vodKey);
			} else {
				// Used when the intent carries no "vodKey" extra.
				player.cueVideo("2H7Xrlue3aw");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		backBtn = (LinearLayout) findViewById(R.id.back);
		titleText = (TextView) findViewById(R.id.title);
		// The title and back button are set up only when the current layout contains the back
		// view.
		if (backBtn != null) {
			String title = getIntent().getStringExtra("title");
			if (title == null) {
				title = "";
			}
			titleText.setText(title);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back opens RegActivity as a new screen rather than finishing this one.
					Intent intent = new Intent(PlayerViewActivity.this, RegActivity.class);
					PlayerViewActivity.this.startActivity(intent);
				}
			});
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
			// Any exception from hiding the action bar, such as having none, is ignored.
			try {
				ActionBar actionBar = getActionBar();
				actionBar.hide();
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public void response(String res) throws ExecutionException, InterruptedException {
		// With the field still 0 at launch, the first reply passes as undefined. After a switch to
		// landscape, replies are dropped.
		if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED) {
			Message uiMsg = new Message();
			Bundle uiBundle = new Bundle();
			uiBundle.putString("res", res);
			uiMsg.setData(uiBundle);
			vodListView.sendMessage(uiMsg);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientation = newConfig.orientation;
		// Only a change to portrait fetches the list again. Other orientations just update the
		// field.
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			onPortrait();
			break;
		}
	}

	private void onPortrait() {
		// A new task is made on each call. The request path ends with the locale language from
		// Constants.
		pjt = new PostJsonTask(this);
		pjt.execute("/viewList/CA001/" + Constants.LOCALE_LANGUAGE);
	}

	public void showProgressDialog(CharSequence message) {
		try {
			// One dialog is created lazily and reused. Later calls only change its message, and
			// any exception while showing it is ignored.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setIndeterminate(true);
			}
			progressDialog.setMessage(message);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public void dismissProgressDialog() {
		try {
			// From API 17 on, skips the dismiss once the activity is destroyed. Any exception is
			// ignored.
			if (progressDialog != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
	}
}
