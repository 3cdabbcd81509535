package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube player API's base activity, which is not served here: a plain activity.
 */
public class YouTubeBaseActivity extends Activity {
}
