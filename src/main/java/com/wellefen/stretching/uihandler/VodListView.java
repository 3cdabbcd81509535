/*
 * Turns a message holding a JSON array of videos into a grid of thumbnail rows in the activity's
 * video list, two videos per row, and lets a tap cue that video in the activity's player. The
 * handler reads the activity's inflater, player and title text, so the activity must outlive the
 * messages it receives.
 */
package com.wellefen.stretching.uihandler;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellefen.stretching.PlayerViewActivity;
import com.wellefen.stretching.R;
import com.wellefen.stretching.async.ImageGetTask;
import com.wellefen.stretching.dbvo.YouTubeVo;

import java.util.ArrayList;

public class VodListView extends Handler {

	PlayerViewActivity playerViewActivity;
	
	public VodListView(PlayerViewActivity playerViewActivity) {
		this.playerViewActivity = playerViewActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		Gson gson = new Gson();
		
		String res = msg.getData().getString("res");
		// Gson parses a raw ArrayList's objects into generic maps, so each element is written back
		// to JSON and read again as a YouTubeVo below.
		ArrayList arrayList = gson.fromJson(res, ArrayList.class);
		
		if(arrayList!=null && arrayList.size()>0){
			LinearLayout vodlist = (LinearLayout) playerViewActivity.findViewById(R.id.vodlist);
			
			// Each row shows two videos side by side
			for(int i=0;i<arrayList.size();i+=2){
				LinearLayout vodListElement = (LinearLayout) playerViewActivity.inflater.inflate(R.layout.vod_list, null);
				
				try {
					
					YouTubeVo vo = gson.fromJson(gson.toJson(arrayList.get(i)), YouTubeVo.class);

					ImageView aImage = (ImageView) vodListElement.findViewById(R.id.aImage);
					TextView aTitle = (TextView) vodListElement.findViewById(R.id.aTitle);
					// The thumbnail downloads in the background and is set when it ends.
					new ImageGetTask(aImage).execute(vo.getThumbnail());
					
					aImage.setAdjustViewBounds(true);
					aImage.setScaleType(ImageView.ScaleType.FIT_XY);
					// The tag carries the video to the click listener, which reads it back with
					// getTag.
					aImage.setTag(vo);
					
					aTitle.setText(vo.getTitle());
					aImage.setOnClickListener(new VodImageEvent());
					// The row is added before the second video is read, so an odd count still
					// shows its last video: with 5 items the row at i=4 gets only its left slot,
					// because get(5) throws and the catch ends that row.
					vodlist.addView(vodListElement);
					
					YouTubeVo vo2 = gson.fromJson(gson.toJson(arrayList.get(i+1)), YouTubeVo.class);
					
					ImageView bImage = (ImageView) vodListElement.findViewById(R.id.bImage);
					TextView bTitle = (TextView) vodListElement.findViewById(R.id.bTitle);
					new ImageGetTask(bImage).execute(vo2.getThumbnail());
				
					bImage.setAdjustViewBounds(true);
					bImage.setScaleType(ImageView.ScaleType.FIT_XY);
					bImage.setTag(vo2);
					
					bTitle.setText(vo2.getTitle());
					bImage.setOnClickListener(new VodImageEvent());
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public class VodImageEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			YouTubeVo vo = (YouTubeVo)v.getTag();
			// With no player yet, a tap does nothing.
			if(vo!=null && playerViewActivity.player != null) {
				playerViewActivity.player.cueVideo(vo.getVodId());
				playerViewActivity.titleText.setText(vo.getTitle());
			}
		}
	}
}
