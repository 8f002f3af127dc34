package com.google.android.gms.ads;

/**
 * Stand-in for Google Play Services' ad request: no ad service is rebuilt here. It holds nothing;
 * it only lets the app's ad code run.
 */
public class AdRequest {

	public static class Builder {

		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
