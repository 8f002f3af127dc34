/*
 * Shared constants: a log tag, the name of one private preferences file with the keys stored in
 * it, widget update rates and text sizes. The color picker activity reads and writes the file name
 * and the color keys.
 */
package com.torvidex.widget.constants;

public class WidgetConstants {

	// Tag voor de logger
	public static final String TAG = "Simple.Weather.Widget";

	// Defines
	public final static String PREFS_NAME = "com.torvidex.SimpleWeatherWidget";

	/**
	 * Keys inside the preferences file named above; renaming one means values saved under the old
	 * key are no longer found.
	 */
	public final static String PREFS_AUTOMATIC_LOCATION = "automaticLocation";
	public final static String PREFS_MANUAL_LOCATION = "manualLocation";
	public final static String PREFS_TEMPERATURE_FAHRENHEIT = "temperatureFahrenheit";
	public final static String PREFS_UPDATE_TIME = "updateTime";
	public final static String PREFS_TIME_AM_PM = "timeAmPm";
	public final static String PREFS_COLOR_TEXT_LOCATION = "colorTextLocation";
	public final static String PREFS_COLOR_TEXT_WEATHER_INFORMATION = "colorTextWeatherInformation";
	public final static String PREFS_COLOR_TEXT_LAST_UPDATE = "colorTextLastUpdate";
	public static final String PREFS_WEATHERINFO_JSON = "weatherInfo_json";
	public static final String PREFS_SHOW_UPDATE_TIME = "showUpdateTime";
	public static final String PREFS_SHOW_CONFIG_BUTTON = "showConfigButton";
	public static final String PREFS_TEXT_SIZE = "textSize";
	public static final String PREFS_SHOW_BACKGROUND = "showBackground";

	// Update rate
	public static final int UPDATE_RATE_NEVER = 0;
	/**
	 * Each rate is the hour count in its name times 60, so 2 hours gives 120; 0 stands for never.
	 */
	public static final int UPDATE_RATE_2HOUR = 120;
	public static final int UPDATE_RATE_3HOUR = 180;
	public static final int UPDATE_RATE_4HOUR = 240;

	// Text sizes
	public static final int TEXT_SIZE_EXTRA_LARGE = 60;
	/**
	 * Sizes step down by 10, from 60 for extra large to 20 for extra small.
	 */
	public static final int TEXT_SIZE_LARGE = 50;
	public static final int TEXT_SIZE_MEDIUM = 40;
	public static final int TEXT_SIZE_SMAL = 30;
	public static final int TEXT_SIZE_EXTRA_SMAL = 20;

}
