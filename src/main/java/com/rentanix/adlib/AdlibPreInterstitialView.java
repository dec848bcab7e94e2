/*
 * Shows an ad page in a full-size WebView with JavaScript on, and registers itself with that page
 * as the "adlib" object. Each interface method turns a script call into a Message with its own
 * what code (close 10, openUrl 20, openTargetUrl 30, openBrowsableUrl 40, playVideo 50) for the
 * Handler set by setHandler.
 */
package com.rentanix.adlib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interstitial ad page in a WebView. The page's script calls the "adlib" interface, whose
 * calls reach the handler as InterstitialHandler's messages.
 */
public class AdlibPreInterstitialView extends FrameLayout {

	/**
	 * Held weakly, so anyone reading it, such as AdlibVideoPlayer, must check get() for null
	 * before using the WebView.
	 */
	WeakReference<WebView> webView;
	private Handler handler;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	public AdlibPreInterstitialView(Context context, String adUrl) {
		super(context);
		WebView web = new WebView(context);
		web.getSettings().setJavaScriptEnabled(true);
		web.addJavascriptInterface(this, "adlib");
		addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webView = new WeakReference<WebView>(web);
		web.loadUrl(adUrl);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	private void send(int what, Object obj) {
		if( handler != null )
			handler.sendMessage(handler.obtainMessage(what, obj));
	}

	@JavascriptInterface
	public void close() {
		send(10, null);
	}

	@JavascriptInterface
	public void openUrl(String url) {
		send(20, url);
	}

	@JavascriptInterface
	public void openTargetUrl(String url) {
		send(30, url);
	}

	@JavascriptInterface
	public void openBrowsableUrl(String url) {
		send(40, url);
	}

	@JavascriptInterface
	public void playVideo(String json) {
		try {
			// Invalid JSON is only logged and sends nothing; valid JSON reaches the handler as a
			// parsed JSONObject.
			send(50, new JSONObject(json));
		} catch( JSONException e ) {
			Log.w("ADLIB", e);
		}
	}
}
