package com.rentanix.adlib;

public class AdlibConfig {

	/**
	 * One shared instance, created when the class loads.
	 */
	private static final AdlibConfig instance = new AdlibConfig();

	// The interstitial view that the app preloads before it starts AdlibInterstitialActivity.
	public AdlibPreInterstitialView interstitialView;

	public static AdlibConfig getInstance() {
		return instance;
	}
}
