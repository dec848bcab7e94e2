/*
 * Turns messages posted by the interstitial view into actions on its AdlibInterstitialActivity. It
 * can close the activity, or open the ad link in an external viewer, the in-app browser, a chosen
 * browsable app or the video player. msg.what selects the action, and msg.obj carries either a URL
 * string or, for video, a JSON object. Every branch runs inside a catch-all, so a bad payload is
 * dropped without effect.
 */
package com.rentanix.adlib;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.json.JSONObject;

final class InterstitialHandler extends Handler {

	final AdlibInterstitialActivity activity;
	
	InterstitialHandler(AdlibInterstitialActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(Message msg) {

	    try{
	    	switch( msg.what ) {

			case 10:
				activity.finishWithDelay();
				break;
			
			case 20:
				// Normal Url
				final String url = (String) msg.obj;
				// Hands the URL to whichever app handles ACTION_VIEW; the interstitial closes only
				// if the launch does not throw.
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					activity.startActivity(i);
					activity.finish();
				} catch( Exception e ) {}
				break;
				
			case 30:
				// Target Url, opened in the in-app browser
				final String targetUrl = (String) msg.obj;
				final Bundle bun = new Bundle();
	            bun.putString("url", targetUrl);
	            // AdlibWebBrowserActivity receives the URL together with type 1.
	            bun.putInt("type", 1);
				
				final Intent intent = new Intent(activity, AdlibWebBrowserActivity.class);
	            intent.putExtras(bun);

	            try {
					activity.startActivity(intent);
					activity.finish();
				} catch( Exception e ) {}
				
				break;
	            
				
			case 40:
				// Open in a browsable app, skipping "miniapp" packages
				final String browsableUrl = (String) msg.obj;
				
				Intent viewIntent = new Intent();
            	viewIntent.setAction(Intent.ACTION_VIEW);
            	viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            	viewIntent.setData(Uri.parse(browsableUrl));
            	
            	Intent chooseIntent = null;
            	List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(viewIntent, 0);
            	// Takes the first handler whose package name does not contain "miniapp" after its
            	// first character (indexOf > 0), then launches that package directly with the URL.
            	if( list.size() > 0 ) {
            		try {
		            	for (ResolveInfo info : list) {
		            		String packageName = info.activityInfo.applicationInfo.packageName;
		            		
		            		if( packageName.indexOf("miniapp") > 0 ) continue;
		            		
		            		chooseIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
							chooseIntent.setAction(Intent.ACTION_VIEW);
							chooseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
							chooseIntent.setData(Uri.parse(browsableUrl));
							break;
		            	}
            		} catch( Exception e ) {
            			// If that package has no launch intent, setAction fails on null and
            			// control lands here, so the generic intent below is used instead.
            			chooseIntent = null;
            		}
            	}
            	
            	// If no package was chosen, the system resolves the browsable intent by itself.
            	if( chooseIntent == null ) {
            		chooseIntent = new Intent();
    				chooseIntent.setAction(Intent.ACTION_VIEW);
    				chooseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
    				chooseIntent.setData(Uri.parse(browsableUrl));
            	}
            	
				try {
					activity.startActivity(chooseIntent);
					activity.finish();
				} catch( Exception e ) {}

				break;
	    	
			case 50:
				// Video Url
				final JSONObject json = (JSONObject) msg.obj;
				
				final String videoUrl = json.getString("url");
				final String returnJs = json.getString("return");
				
				
				final Bundle bun2 = new Bundle();
	            bun2.putString("URL", videoUrl);
	            // The player receives "return" as RETURN, or an empty string when it is null.
	            if( returnJs == null )
	            	 bun2.putString("RETURN", "");
	             else
	            	 bun2.putString("RETURN", returnJs);

	             try{
	     			Intent intent2 = new Intent(activity, AdlibVideoPlayer.class);
	                 intent2.putExtras(bun2);
	     			// Unlike the link cases, the interstitial stays open after the video player
	     			// starts.
	     			activity.startActivity(intent2);
	     		}catch(ActivityNotFoundException nf) {
	     		}
	             break;
	             
			default:
				break;
			}
	    } catch( Exception e ) {} 
    }
}
