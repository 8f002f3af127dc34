package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Play Services' full-screen ad: there is no ad service here, so it never
 * loads and show does nothing.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
