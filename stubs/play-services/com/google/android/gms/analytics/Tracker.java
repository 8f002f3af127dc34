package com.google.android.gms.analytics;

import java.util.Map;

/**
 * Stand-in for Google Play Services' analytics tracker: it sends nothing.
 */
public class Tracker {

	public void setScreenName(String screenName) {
	}

	public void setTitle(String title) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void send(Map<String, String> hit) {
	}
}
