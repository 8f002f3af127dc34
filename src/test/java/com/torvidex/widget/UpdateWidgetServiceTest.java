package com.torvidex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateWidgetServiceTest {

	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.torvidex.SimpleWeatherWidget", Context.MODE_PRIVATE);
	/**
	 * JUnit makes a new instance for each test, so each test gets its own host, and stopHost stops
	 * it after the test.
	 */
	private final WidgetHost host;

	public UpdateWidgetServiceTest() throws Exception {
		host = new WidgetHost(WidgetHost.WEATHER_DATA);
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private void typeCity(String city) {
		// Turns automatic location off so the refresh asks for the typed name.
		settings.edit().putBoolean("automaticLocation", false).putString("manualLocation", city).commit();
	}

	@Test
	public void aRefreshForATypedCityFillsTheWidgetAndSavesTheReply() {
		typeCity("new york");
		int widgetId = host.placeWidget();

		assertEquals("New York", host.text(widgetId, R.id.widget_layout_location));
		assertEquals("12", host.text(widgetId, R.id.widget_layout_temperature));
		assertEquals("°C", host.text(widgetId, R.id.widget_layout_temperature_format));
		assertEquals(" | few clouds", host.text(widgetId, R.id.widget_layout_text));
		assertEquals("Last updated: ", host.text(widgetId, R.id.widget_layout_last_updated));
		assertTrue(host.text(widgetId, R.id.widget_layout_updateTime).matches("\\d\\d:\\d\\d"));
		// The raw reply is kept under weatherInfo_json, the key WeatherForecastTest fills to show
		// the forecast.
		assertTrue(settings.getString("weatherInfo_json", "").contains("\"name\":\"New York\""));
	}

	@Test
	public void theKeyAndThePlaceTravelOnlyInsideTls() {
		typeCity("Oslo");
		int widgetId = host.placeWidget();

		assertEquals("Oslo", host.text(widgetId, R.id.widget_layout_location));
		// Exactly one request went through the proxy and it was a CONNECT to port 443, so the
		// request itself, with the place in it, went inside the tunnel.
		assertEquals(Arrays.asList("CONNECT api.openweathermap.org:443 HTTP/1.1"), host.server.proxied);
	}

	@Test
	public void fahrenheitAsksForImperialUnits() {
		typeCity("Oslo");
		settings.edit().putBoolean("temperatureFahrenheit", true).commit();
		int widgetId = host.placeWidget();

		// 4.2 °C is 39.6 °F
		assertEquals("40", host.text(widgetId, R.id.widget_layout_temperature));
		assertEquals("°F", host.text(widgetId, R.id.widget_layout_temperature_format));
	}

	@Test
	public void withoutNewDataTheWidgetShowsTheSavedWeatherOrPlaceholders() {
		typeCity("Atlantis");
		// With nothing saved yet, a refresh that gets no weather for the name leaves the
		// placeholders Unknown and -.
		int widgetId = host.placeWidget();
		assertEquals("Unknown", host.text(widgetId, R.id.widget_layout_location));
		assertEquals("-", host.text(widgetId, R.id.widget_layout_updateTime));

		typeCity("Madrid");
		// This refresh saves Madrid's reply, so the next failing one for Atlantis falls back to it
		// instead of the placeholders.
		host.placeWidget();
		typeCity("Atlantis");
		widgetId = host.placeWidget();
		assertEquals("Madrid", host.text(widgetId, R.id.widget_layout_location));
		assertEquals("17", host.text(widgetId, R.id.widget_layout_temperature));
	}

	@Test
	public void theSavedSettingsAndColoursShapeTheWidget() {
		typeCity("Oslo");
		settings.edit().putBoolean("showUpdateTime", false).putBoolean("showConfigButton", false)
				.putBoolean("showBackground", false).putInt("textSize", 50).putInt("colorTextLocation", Color.RED).commit();
		// Only the location text takes size 50 and red; the temperature keeps size 30 and the
		// description stays white.
		int widgetId = host.placeWidget();
		View widget = host.widget(widgetId);

		assertEquals("", host.text(widgetId, R.id.widget_layout_updateTime));
		assertEquals("", host.text(widgetId, R.id.widget_layout_last_updated));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_layout_imageConfigButton).getVisibility());
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.widget_layout_imageBackground).getVisibility());
		TextView location = (TextView) widget.findViewById(R.id.widget_layout_location);
		assertEquals(Color.RED, location.getCurrentTextColor());
		assertEquals(50f, location.getTextSize(), 0.01f);
		assertEquals(30f, ((TextView) widget.findViewById(R.id.widget_layout_temperature)).getTextSize(), 0.01f);
		assertEquals(Color.WHITE, ((TextView) widget.findViewById(R.id.widget_layout_text)).getCurrentTextColor());
	}

	@Test
	public void automaticLocationAsksForTheGeocodersLocalityOfTheDevicesPosition() {
		host.locateIn("London", 51.5, -0.12);
		// The second call replaces the last known position, while the geocoder keeps both places,
		// so Reykjavik shows only because the lookup matches the exact position.
		host.locateIn("Reykjavik", 64.1, -21.9);
		int widgetId = host.placeWidget();

		assertEquals("Reykjavik", host.text(widgetId, R.id.widget_layout_location));
	}

	@Test
	public void withNoEnabledProviderNothingIsAskedAndTheSavedWeatherStays() {
		typeCity("Madrid");
		host.placeWidget();
		settings.edit().putBoolean("automaticLocation", true).commit();
		host.locateIn("London", 51.5, -0.12);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Comes after locateIn, which turns the network provider on; the refresh then asks for
		// nothing and Madrid's saved weather stays.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int widgetId = host.placeWidget();

		assertEquals("Madrid", host.text(widgetId, R.id.widget_layout_location));
	}
}
