/*
 * Builds WeatherInfo objects either by querying the current-weather web service or from JSON kept
 * in shared preferences. getInstance hands out one lazily created instance that owns the
 * HttpConnectHelper. getNewWeatherInfo reads the unit and clock preferences, builds the request
 * through createCurrentWeatherURL, sends it and parses the body, while getSavedWeatherInfo applies
 * the same preferences to stored JSON without any network call.
 */
package com.torvidex.widget.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.torvidex.widget.R;
import com.torvidex.widget.constants.WidgetConstants;

public class WeatherDataModel {

    private static WeatherDataModel instance = null;
    private HttpConnectHelper connectHelper = null;

    /**
     * Values for the units query parameter; METRIC is used unless the Fahrenheit preference is
     * set.
     */
    private static final String IMPERIAL = "imperial";
    private static final String METRIC = "metric";

    /**
     * Placeholders are filled in order: encoded location, units value, application key.
     */
    private static final String OPEN_WEATHER_MAP_CURRENT_WEATHER_URL = "https://api.openweathermap.org/data/2.5/weather?q=%s&units=%s&APPID=%s";

    private WeatherDataModel() {
        this.connectHelper = new HttpConnectHelper();
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static WeatherDataModel getInstance() {
        if(instance == null) {
            instance = new WeatherDataModel();
        }
        return instance;
    }

    /**
     * Returns null when location is null or when sending or parsing throws; a non-200 response
     * gives an empty body, which WeatherInfo parses into an object with its weather fields unset,
     * so callers get a non-null result they can test with gotMinimalData.
     */
    public WeatherInfo getNewWeatherInfo(String location, Context context){
        WeatherInfo weatherInfo = null;
        if (location != null)
        {
            SharedPreferences settings = context.getSharedPreferences(WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
            // Both preferences are opt-in flags, so their absence means metric units and 24-hour
            // times.
            boolean useMetric = !settings.getBoolean(WidgetConstants.PREFS_TEMPERATURE_FAHRENHEIT, false);
            boolean use24h = !settings.getBoolean(WidgetConstants.PREFS_TIME_AM_PM, false);
            String openWeatherMapApiKey = context.getResources().getString(R.string.openweathermap_app_id);

            String weatherURL = createCurrentWeatherURL(location, useMetric, openWeatherMapApiKey);
            if (weatherURL != null)
            {
                try {
                    String weatherInformationJSON = this.connectHelper.sendQuery(weatherURL);
                    weatherInfo = new WeatherInfo(weatherInformationJSON, useMetric, use24h);
                    Log.d(WidgetConstants.TAG, "New weather data: " + weatherInformationJSON);
                } catch (Exception e) {
                    Log.e(WidgetConstants.TAG, "JSON Pasing error:" + e.getMessage());
                }
            }
        }
        else{
            Log.e(WidgetConstants.TAG, "Cannot get new weather info, location is null");
        }

        return weatherInfo;
    }

    /**
     * If nothing was stored the JSON is null and the returned WeatherInfo has all weather fields
     * null, but the object itself is never null.
     */
    public WeatherInfo getSavedWeatherInfo(Context context){
        SharedPreferences settings = context.getSharedPreferences(WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
        String weatherInfoJSON = settings.getString(WidgetConstants.PREFS_WEATHERINFO_JSON, null);
        
        boolean useMetric = !settings.getBoolean(WidgetConstants.PREFS_TEMPERATURE_FAHRENHEIT, false);
        boolean use24h = !settings.getBoolean(WidgetConstants.PREFS_TIME_AM_PM, false);

        return new WeatherInfo(weatherInfoJSON, useMetric, use24h);
    }

    /**
     * Example: location "New York", metric, key K gives q=New%20York&units=metric&APPID=K; a null
     * location or key yields null, which getNewWeatherInfo treats as nothing to fetch.
     */
    private String createCurrentWeatherURL(String location, boolean useMetric, String openWeatherMapApiKey){
        String url = null;
        if (location != null && openWeatherMapApiKey != null)
        {
            // The location is encoded so spaces and special characters cannot break the query
            url = String.format(OPEN_WEATHER_MAP_CURRENT_WEATHER_URL, Uri.encode(location), useMetric ? METRIC : IMPERIAL, openWeatherMapApiKey );
        }
        else{
            Log.e(WidgetConstants.TAG, "Cannot create weather url - Invalid input data");
        }

        return url;
    }

    private Number checkValue(Number value) {
        return value == Integer.valueOf(Integer.MIN_VALUE) ? null : value;
    }
}
