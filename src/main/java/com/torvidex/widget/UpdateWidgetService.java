/*
 * Fetches weather for the device location on a background thread and renders it into every widget
 * ID carried by the start intent. onStartCommand runs a local AsyncTask whose worker step resolves
 * the location and asks WeatherDataModel for new data. Its progress step shows a refreshing
 * message in each widget. Its completion step saves usable data as JSON in preferences, or reloads
 * the saved copy. It then draws the widgets and stops the service. Drawing rereads the display
 * options from the shared preferences file on each call and wires the refresh, configuration and
 * forecast click targets. lastWeatherInfo is static and keeps the data last chosen for display.
 */
package com.torvidex.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.torvidex.widget.constants.WidgetConstants;
import com.torvidex.widget.forecast.WeatherForecast;
import com.torvidex.widget.model.DeviceLocationHelper;
import com.torvidex.widget.model.WeatherDataModel;
import com.torvidex.widget.model.WeatherDataModelImageHelper;
import com.torvidex.widget.model.WeatherInfo;
import com.torvidex.widget.startup.ConfigScreen;

public class UpdateWidgetService extends Service {
    private static final boolean debugInfo = true;

    private static WeatherInfo lastWeatherInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Called every update cycle, see MyWidgetProvider
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Declared inside the method so every callback can read the final intent parameter that
        // holds the widget IDs.
        class Update extends AsyncTask<Object, String, WeatherInfo> {
            protected WeatherInfo doInBackground(Object... notUsed) {

                WeatherInfo newWeatherInfo = null;
                // Published before the location and network work, so the widgets show the
                // refreshing text while the fetch runs; onProgressUpdate receives it on the UI
                // thread.
                publishProgress(getApplicationContext().getString(R.string.refreshing));

                // Get the weather information for the current location:
                WeatherDataModel weatherDataModel = WeatherDataModel.getInstance();
                String locationInfo = DeviceLocationHelper.getLocation(getApplicationContext());
                // Without a location no fetch happens and null is returned, which makes
                // onPostExecute fall back to the saved data.
                if (locationInfo != null)
                    newWeatherInfo = weatherDataModel
                            .getNewWeatherInfo(locationInfo, getApplicationContext());

                return newWeatherInfo;
            }

            protected void onProgressUpdate(String... updateMessage) {
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

                if (intent != null) {
                    int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);

                    for (int widgetId : allWidgetIds) {
                        RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                                R.layout.widget_layout);
                        // The last-updated label is blanked so that only the progress message
                        // appears in the update-time view during the refresh.
                        remoteViews.setTextViewText(R.id.widget_layout_last_updated, "");
                        remoteViews.setTextViewText(R.id.widget_layout_updateTime, updateMessage[0]);
                        appWidgetManager.updateAppWidget(widgetId, remoteViews);
                    }
                }
            }

            protected void onPostExecute(WeatherInfo wInfo) {

                // check if there is new information, if not use old
                if (wInfo != null && wInfo.gotMinimalData()) {
                    lastWeatherInfo = wInfo;

                    // Save the information
                    saveWeatherInfo(lastWeatherInfo);

                    // Show the information
                    updateWidgetInformation(intent, wInfo);

                } else {
                    // The saved copy may itself be null, which updateWidgetInformation handles
                    // with placeholders.
                    lastWeatherInfo = WeatherDataModel.getInstance().getSavedWeatherInfo(getApplicationContext());
                    updateWidgetInformation(intent, lastWeatherInfo);
                }

                // The service stops itself once the widgets are drawn; the next cycle comes from
                // the alarm or a refresh tap.
                stopSelf();
            }
        }
        new Update().execute();
        // Not sticky: if the process is killed, the system does not restart the service, because
        // the next alarm starts it again.
        return Service.START_NOT_STICKY;
    }

    // Fill the widget with data
    private void updateWidgetInformation(Intent intent, WeatherInfo wInfo) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());

        // With no intent there are no widget IDs to update, so nothing is drawn.
        if (intent == null)
            Log.e(WidgetConstants.TAG, "Cannot update widget, intent is Null");
        else {
            int[] allWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            SharedPreferences settings = getApplicationContext()
                    .getSharedPreferences(WidgetConstants.PREFS_NAME, MODE_PRIVATE);

            // Each widget gets identical content, built into a fresh RemoteViews, because a
            // RemoteViews carries a full list of actions for one update call.
            for (int widgetId : allWidgetIds) {

                RemoteViews remoteViews = new RemoteViews(getApplicationContext()
                        .getPackageName(), R.layout.widget_layout);

                // Size and color are applied first, and the content setters below follow them.
                textFormat(remoteViews);

                // Show weather background?
                if (settings.getBoolean(WidgetConstants.PREFS_SHOW_BACKGROUND, true)) {
                    int nBackgroundImageCode = getBackgroundImage(wInfo);
                    remoteViews.setImageViewResource(R.id.widget_layout_imageBackground, nBackgroundImageCode);
                    remoteViews.setViewVisibility(R.id.widget_layout_imageBackground,
                            View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.widget_layout_imageBackground,
                            View.INVISIBLE);
                }

                // Show last weather update?
                if (settings.getBoolean(WidgetConstants.PREFS_SHOW_UPDATE_TIME, true)) {
                    // The date string is shown as stored, and "-" stands in when there is no data
                    // or no date.
                    if (wInfo != null && wInfo.getDate() != null)
                        remoteViews.setTextViewText(R.id.widget_layout_updateTime, wInfo.getDate());
                    else
                        remoteViews.setTextViewText(R.id.widget_layout_updateTime, "-");

                    // The label keeps a trailing space so it does not run into the time text.
                    remoteViews.setTextViewText(R.id.widget_layout_last_updated,
                            getApplicationContext().getString(R.string.last_updated) + " ");
                } else {
                    remoteViews.setTextViewText(R.id.widget_layout_updateTime, "");
                    remoteViews.setTextViewText(R.id.widget_layout_last_updated, "");
                }


                // Show configuration-button?
                if (settings.getBoolean(WidgetConstants.PREFS_SHOW_CONFIG_BUTTON, true)) {
                    remoteViews.setImageViewResource(R.id.widget_layout_imageConfigButton,
                            R.drawable.settings);
                    remoteViews.setViewVisibility(R.id.widget_layout_imageConfigButton,
                            View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(R.id.widget_layout_imageConfigButton,
                            View.INVISIBLE);
                }

                // City falls back to the literal "Unknown" when no data or no city is available.
                String cityLocation = "Unknown"; // nontranslateable
                if (wInfo != null && wInfo.getCity() != null)
                    cityLocation = wInfo.getCity();
                remoteViews.setTextViewText(R.id.widget_layout_location, cityLocation);

                // An absent temperature leaves the value empty while the degree sign is still
                // shown.
                String temperatureValue = "";
                if (wInfo != null && wInfo.getTemperature() != null)
                    temperatureValue = "" + wInfo.getTemperature();

                // The temperature unit is shown after the degree sign.
                String temperatureUnit = "";
                if (wInfo != null)
                    temperatureUnit = wInfo.getTemperatureUnit();

                remoteViews.setTextViewText(R.id.widget_layout_temperature,
                        temperatureValue);
                remoteViews.setTextViewText(R.id.widget_layout_temperature_format,
                        "°" + temperatureUnit);

                String weatherDescription = "";
                // The separator is only added together with a description, so an empty description
                // leaves the text view blank.
                if (wInfo != null && wInfo.getDescription() != null)
                    weatherDescription = " | " + wInfo.getDescription();

                // Weather description:
                remoteViews.setTextViewText(R.id.widget_layout_text, weatherDescription);

                // Which icon to show:
                int nIconImageCode = getImageIcon(wInfo);
                remoteViews.setImageViewResource(R.id.widget_layout_imageIcon, nIconImageCode);


                // Refresh button
                Intent clickRefreshIntent = new Intent(getApplicationContext(), MyWidgetProvider.class);
                // Tapping refresh sends the standard update broadcast to MyWidgetProvider, which
                // reruns onUpdate: it reschedules the alarm and restarts this service.
                clickRefreshIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                clickRefreshIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
                // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent,
                // so the current ID array is the one delivered.
                PendingIntent pendingRefreshIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), 0, clickRefreshIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.widget_layout_refresh,
                        pendingRefreshIntent);


                // Configuration button
                Intent configIntent = new Intent(getApplicationContext(), ConfigScreen.class);
                // The configuration and forecast activities both use request code 0 but target
                // different classes, so they yield separate PendingIntents.
                PendingIntent pendingConfigIntent = PendingIntent.getActivity(
                        getApplicationContext(), 0, configIntent, 0);
                remoteViews.setOnClickPendingIntent(R.id.widget_layout_configButton,
                        pendingConfigIntent);

                Intent configIntentForecast = new Intent(getApplicationContext(), WeatherForecast.class);
                PendingIntent pendingConfigIntentForecast = PendingIntent.getActivity(
                        getApplicationContext(), 0, configIntentForecast, 0);
                // The forecast opens on a tap anywhere on the widget's parent layout not covered
                // by the refresh or configuration targets.
                remoteViews.setOnClickPendingIntent(R.id.widget_layout_parentLayout,
                        pendingConfigIntentForecast);


                appWidgetManager.updateAppWidget(widgetId, remoteViews);

            }
        }
    }

    /**
     * Without data or a weather code, the helper is asked for code 0 in daytime, so the icon view
     * always receives a resource.
     */
    private int getImageIcon(WeatherInfo wInfo) {
        int returnValue;

        if (wInfo != null && wInfo.getCode() != null) {
            returnValue = WeatherDataModelImageHelper.
                    getWeatherIcon(wInfo.getCode(), wInfo.isSunUp());
        } else {
            returnValue = WeatherDataModelImageHelper.
                    getWeatherIcon(0, true);
        }

        return returnValue;
    }

    /**
     * Mirrors getImageIcon, falling back to cloudiness 0 and daytime when no data or no cloudiness
     * is available.
     */
    private int getBackgroundImage(WeatherInfo wInfo) {
        int returnValue;

        if (wInfo != null && wInfo.getCloudiness() != null) {
            returnValue = WeatherDataModelImageHelper.
                    getWeatherBackground(wInfo.getCloudiness(), wInfo.isSunUp());
        } else {
            returnValue = WeatherDataModelImageHelper.
                    getWeatherBackground(0, true);
        }
        return returnValue;
    }

    // Set text size and color
    private void textFormat(RemoteViews remoteViews) {
        // The location text uses the stored size, and the temperature, unit and description use
        // 0.6 of it; a size of 20 gives 12. setFloat calls the view's setTextSize by name.
        SharedPreferences settings = getApplicationContext().
                getSharedPreferences(WidgetConstants.PREFS_NAME, MODE_PRIVATE);
        int textSize = settings.getInt(WidgetConstants.PREFS_TEXT_SIZE, WidgetConstants.TEXT_SIZE_MEDIUM);

        // The color defaults are opaque white in ARGB; each of the three colors covers its own
        // group of views below.
        int textColorLocation = settings.getInt(WidgetConstants.PREFS_COLOR_TEXT_LOCATION, 0xFFFFFFFF);
        int textColorWeatherInformation = settings.getInt(WidgetConstants.PREFS_COLOR_TEXT_WEATHER_INFORMATION, 0xFFFFFFFF);
        int textColorLastUpdate = settings.getInt(WidgetConstants.PREFS_COLOR_TEXT_LAST_UPDATE, 0xFFFFFFFF);

        remoteViews.setFloat(R.id.widget_layout_temperature, "setTextSize", (float) (textSize * 0.6));
        remoteViews.setFloat(R.id.widget_layout_temperature_format, "setTextSize", (float) (textSize * 0.6));
        remoteViews.setFloat(R.id.widget_layout_text, "setTextSize", (float) (textSize * 0.6));
        remoteViews.setFloat(R.id.widget_layout_location, "setTextSize", textSize);

        remoteViews.setTextColor(R.id.widget_layout_location, textColorLocation);
        remoteViews.setTextColor(R.id.widget_layout_temperature, textColorWeatherInformation);
        remoteViews.setTextColor(R.id.widget_layout_temperature_format, textColorWeatherInformation);
        remoteViews.setTextColor(R.id.widget_layout_text, textColorWeatherInformation);
        remoteViews.setTextColor(R.id.widget_layout_last_updated, textColorLastUpdate);
        remoteViews.setTextColor(R.id.widget_layout_updateTime, textColorLastUpdate);
    }

    // Save the information
    private void saveWeatherInfo(WeatherInfo wInfo) {
        // apply writes the JSON to disk asynchronously; the in-memory preferences already hold the
        // new value when it returns.
        SharedPreferences.Editor prefs = getSharedPreferences(WidgetConstants.PREFS_NAME,
                MODE_PRIVATE).edit();
        prefs.putString(WidgetConstants.PREFS_WEATHERINFO_JSON, wInfo.getJSONData());
        prefs.apply();
    }

    private Number checkValue(Number number) {
        if (number == Integer.valueOf(Integer.MIN_VALUE))
            number = null;
        return number;
    }
}
