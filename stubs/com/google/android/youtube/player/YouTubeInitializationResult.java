package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube player API's reasons of a failed initialization, which is not served here.
 */
public enum YouTubeInitializationResult {
	INTERNAL_ERROR
}
