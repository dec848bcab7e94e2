/*
 * Tests AdlibInterstitialActivity against a real AdlibPreInterstitialView placed in the
 * AdlibConfig singleton, started with sec 5. Each test fetches the "adlib" object from the shadow
 * WebView and calls it the way page script would, then advances the main looper with idle so that
 * queued Messages and delayed tasks run, and checks intents, broadcasts and finishing.
 */
package com.rentanix.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.VideoView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

// The ad server is not part of this project: the tests call the page's "adlib" interface as its
// script would.
@RunWith(RobolectricTestRunner.class)
public class AdlibInterstitialActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private AdlibPreInterstitialView view;
	/**
	 * Same object as view, since the view registers itself as the "adlib" interface; it is fetched
	 * through the shadow to show the registration took place.
	 */
	private AdlibPreInterstitialView adlib;
	private ActivityController<AdlibInterstitialActivity> controller;
	private AdlibInterstitialActivity activity;

	@Before
	public void show() {
		view = new AdlibPreInterstitialView(app, "http://localhost/ad.html");
		// The view must be in AdlibConfig before the activity starts, because the activity and
		// AdlibVideoPlayer read it from there.
		AdlibConfig.getInstance().interstitialView = view;
		controller = Robolectric.buildActivity(AdlibInterstitialActivity.class,
				new Intent(app, AdlibInterstitialActivity.class).putExtra("sec", 5)).setup();
		activity = controller.get();
		adlib = (AdlibPreInterstitialView) shadowOf(view.webView.get()).getJavascriptInterface("adlib");
	}

	/**
	 * Runs main-looper tasks due within ms of virtual time; idle(0) delivers only what is already
	 * due, such as Messages sent by the interface.
	 */
	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	@SuppressWarnings("unchecked")
	private static <T> T content(Activity a) {
		return (T) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsFullScreenAndClosesItselfAfterSecPlus200ms() {
		assertEquals("javascript:shown()", shadowOf(view.webView.get()).getLastLoadedUrl());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Showing the ad loads javascript:shown() into the page and sends interstitial_showed as
		// the first broadcast.
		assertEquals("com.rentanix.adlib.interstitial_showed", shadowOf(app).getBroadcastIntents().get(0).getAction());
		// With sec 5 the close comes at 5 × 1000 + 200 = 5200 ms: still open at 5000 ms, finishing
		// at 5200 ms.
		idle(5000);
		assertFalse(activity.isFinishing());
		idle(200);
		assertTrue(activity.isFinishing());
		// The interstitial_closed broadcast is second, sent once the activity is paused after
		// finishing.
		controller.pause();
		assertEquals("com.rentanix.adlib.interstitial_closed", shadowOf(app).getBroadcastIntents().get(1).getAction());
	}

	@Test
	public void closeFinishesAfter200ms() {
		adlib.close();
		// One millisecond before the 200 ms delay the activity is still open.
		idle(199);
		assertFalse(activity.isFinishing());
		idle(1);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openUrlViewsTheLinkAndFinishes() {
		adlib.openUrl("http://localhost/shop");
		idle(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("http://localhost/shop", started.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openTargetUrlShowsTheLinkInTheInAppBrowser() {
		adlib.openTargetUrl("http://localhost/event");
		idle(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdlibWebBrowserActivity.class.getName(), started.getComponent().getClassName());
		// The in-app browser is started with type 1; building it from the same intent shows it
		// loads the link.
		assertEquals(1, started.getIntExtra("type", 0));
		assertTrue(activity.isFinishing());
		WebView web = content(Robolectric.buildActivity(AdlibWebBrowserActivity.class, started).setup().get());
		assertEquals("http://localhost/event", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void openBrowsableUrlSkipsMiniappsAndFallsBackToAPlainView() {
		adlib.openBrowsableUrl("http://localhost/a");
		idle(0);
		// With no app able to take the link, the plain fallback has no package and keeps
		// CATEGORY_BROWSABLE.
		Intent fallback = shadowOf(activity).getNextStartedActivity();
		assertNull(fallback.getPackage());
		assertTrue(fallback.hasCategory(Intent.CATEGORY_BROWSABLE));

		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		for (String pn : new String[] { "com.app.miniapp", "com.example.browser" }) {
			ComponentName main = new ComponentName(pn, pn + ".Main");
			// Each package gets one activity that can both view http links and be launched, so the
			// two packages match alike; the expected choice is com.example.browser, never
			// com.app.miniapp.
			pm.addActivityIfNotPresent(main);
			IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
			view.addCategory(Intent.CATEGORY_BROWSABLE);
			view.addCategory(Intent.CATEGORY_DEFAULT);
			view.addDataScheme("http");
			pm.addIntentFilterForActivity(main, view);
			IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
			launcher.addCategory(Intent.CATEGORY_LAUNCHER);
			pm.addIntentFilterForActivity(main, launcher);
		}
		adlib.openBrowsableUrl("http://localhost/b");
		idle(0);
		Intent chosen = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.example.browser", chosen.getComponent().getPackageName());
		assertEquals(Intent.ACTION_VIEW, chosen.getAction());
		assertEquals("http://localhost/b", chosen.getDataString());
	}

	@Test
	public void videoPlaysKeepsTheAdOpenAndRunsReturnInThePageAtItsEnd() {
		adlib.playVideo("{\"url\":\"http://localhost/v.mp4\"}");
		idle(0);
		// JSON with no "return" value starts no player.
		assertNull(shadowOf(activity).getNextStartedActivity());

		adlib.playVideo("{\"url\":\"http://localhost/v.mp4\",\"return\":\"done()\"}");
		idle(0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdlibVideoPlayer.class.getName(), started.getComponent().getClassName());
		// Starting the video leaves the ad open so the return script has a page to run in.
		assertFalse(activity.isFinishing());

		AdlibVideoPlayer player = Robolectric.buildActivity(AdlibVideoPlayer.class, started).setup().get();
		VideoView video = content(player);
		assertEquals("http://localhost/v.mp4", shadowOf(video).getVideoURIString());
		// The listener is called directly with a null MediaPlayer, which it does not read;
		// completion must load javascript:done() into the ad's WebView and finish the player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("javascript:done()", shadowOf(view.webView.get()).getLastLoadedUrl());
		assertTrue(player.isFinishing());
	}
}
