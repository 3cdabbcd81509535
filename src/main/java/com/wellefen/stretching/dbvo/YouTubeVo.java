package com.wellefen.stretching.dbvo;

/**
 * A video as the content server's JSON gives it.
 */
public class YouTubeVo {
	private String vodId;
	private String title;
	private String thumbnail;

	public String getVodId() {
		return vodId;
	}

	public void setVodId(String vodId) {
		this.vodId = vodId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumbnail() {
		return thumbnail;
	}
}
