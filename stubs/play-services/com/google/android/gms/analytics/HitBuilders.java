package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play Services' analytics hits: each builder collects its fields into the map
 * that Tracker.send takes (and the stand-in Tracker drops).
 */
public class HitBuilders {

	public static class AppViewBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public AppViewBuilder setCustomDimension(int index, String dimension) {
			hit.put("cd" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}

	public static class TimingBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public TimingBuilder setValue(long value) {
			hit.put("value", String.valueOf(value));
			return this;
		}

		public TimingBuilder setVariable(String variable) {
			hit.put("variable", variable);
			return this;
		}

		public TimingBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public TimingBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
