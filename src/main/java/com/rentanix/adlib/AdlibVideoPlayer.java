/*
 * Plays the URL extra in a VideoView that fills the activity and, when playback completes, runs
 * the RETURN extra as a javascript: URL in the WebView of the interstitial held by AdlibConfig,
 * then finishes.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

// Plays the "URL" extra; at its end runs the "RETURN" script in the interstitial's page.
public class AdlibVideoPlayer extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String returnJs = getIntent().getStringExtra("RETURN");
		VideoView video = new VideoView(this);
		setContentView(video);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				AdlibPreInterstitialView v = AdlibConfig.getInstance().interstitialView;
				// The script runs only when it is non-empty and both the interstitial and its
				// WebView still exist; the player finishes in every case.
				if( returnJs != null && returnJs.length() > 0 && v != null && v.webView.get() != null )
					v.webView.get().loadUrl("javascript:" + returnJs);
				finish();
			}
		});
		video.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
		video.start();
	}
}
