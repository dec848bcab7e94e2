/*
 * Shows a full-screen, portrait interstitial using the view held by AdlibConfig, and announces its
 * start and end by broadcast. onCreate gives the view an InterstitialHandler so it can post
 * messages back, then schedules finishWithDelay once the "sec" extra has elapsed.
 */
package com.rentanix.adlib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout.LayoutParams;

public class AdlibInterstitialActivity extends Activity {

	protected long delayMillis;
	
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent i = getIntent();
		// The ad shows for this many seconds, or 30 when the extra is absent.
		int sec = i.getIntExtra("sec", 30);
		this.delayMillis = sec * 1000;
	
		AdlibPreInterstitialView v = AdlibConfig.getInstance().interstitialView;
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		v.setHandler(new InterstitialHandler(this));
		this.setContentView(v, params);
		
		// The web view is held by reference and may have been cleared, so both the holder and its
		// target are checked before the page is told it is shown.
		if( v.webView != null && v.webView.get() != null )
			v.webView.get().loadUrl("javascript:shown()");
		
        sendBroadcast(new Intent("com.rentanix.adlib.interstitial_showed"));
        
        // With sec = 5, the activity finishes about 5200 ms after creation: 5000 here plus the 200
        // in finishWithDelay.
        new Handler().postDelayed(new Runnable(){
        	public void run() {
    			try {
    				finishWithDelay();
    			} catch( Exception e ) {}
    		}
        }, this.delayMillis);
		

     }

	protected void onPause() {
		// Only a real finish sends the closed broadcast, not a pause caused by another screen.
		if( this.isFinishing() )
			this.sendBroadcast(new Intent("com.rentanix.adlib.interstitial_closed"));
        super.onPause();
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}	
	
	protected final void finishWithDelay() {
		new Handler().postDelayed(new Runnable(){
			public void run() {
				finish();
			}
		}, 200);
	}
}
