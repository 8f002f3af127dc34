package com.torvidex.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvidex.widget.startup.ConfigScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

import openweathermap.CurrentWeatherServer;

/**
 * The home screen's, Android's and the device's part, for the tests and the HomeScreen launcher:
 * it starts the weather service stand-in, points the JVM's proxies at it and trusts its
 * certificate (from the key store that the build makes), places the phone,
 * places widgets, and runs the services that the app starts. All the work is the app's.
 */
public class WidgetHost {

	public static final Path WEATHER_DATA = Paths.get("stubs/weather-server/cities.csv");
	public static final Path KEY_STORE = Paths.get("target/weather-server.p12");

	private final Application app = RuntimeEnvironment.getApplication();
	private final PausedExecutorService background = new PausedExecutorService();
	public final CurrentWeatherServer server;

	public WidgetHost(Path weatherData) throws Exception {
		server = new CurrentWeatherServer(weatherData, KEY_STORE);
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.getProxyPort()));
		}
		HttpsURLConnection.setDefaultSSLSocketFactory(server.getClientContext().getSocketFactory());
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	public void stop() {
		server.stop();
	}

	/** The phone's last known position, with the network provider on, lies in the city. */
	public void locateIn(String city, double latitude, double longitude) {
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location position = new Location(LocationManager.NETWORK_PROVIDER);
		position.setLatitude(latitude);
		position.setLongitude(longitude);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, position);
		ShadowPlaceGeocoder.addPlace(latitude, longitude, city);
	}

	/** Binds a new id to the provider, opens ConfigScreen with it and presses back. */
	public int placeWidget() {
		int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		Intent configure = new Intent(app, ConfigScreen.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		Robolectric.buildActivity(ConfigScreen.class, configure).setup().get().onBackPressed();
		runStartedServices();
		return widgetId;
	}

	/** Starts each service that the app asked for and lets its refresh finish. */
	public void runStartedServices() {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(UpdateWidgetService.class, start).create().startCommand(0, 1);
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public View widget(int widgetId) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
	}

	public String text(int widgetId, int viewId) {
		return ((TextView) widget(widgetId).findViewById(viewId)).getText().toString();
	}
}
