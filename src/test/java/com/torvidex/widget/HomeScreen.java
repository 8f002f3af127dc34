package com.torvidex.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvidex.widget.forecast.WeatherForecast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/**
 * The start: runs the app in its host, Robolectric, with the weather service stand-in, as
 * mvn test -Dtest=HomeScreen -Dcity=Oslo [-Dweather.data=FILE]. The phone is in the city; one
 * widget is placed, refreshed and shown, then its body is tapped and the forecast shown.
 * Surefire's default pattern leaves this class out of a plain mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	private static void show(String label, View screen, int viewId) {
		System.out.println(String.format("  %-16s %s", label, ((TextView) screen.findViewById(viewId)).getText()));
	}

	@Test
	public void placeAWidgetAndOpenTheForecast() throws Exception {
		WidgetHost host = new WidgetHost(Paths.get(System.getProperty("weather.data", WidgetHost.WEATHER_DATA.toString())));
		try {
			host.locateIn(System.getProperty("city", "Oslo"), 59.91, 10.75);
			int widgetId = host.placeWidget();

			View widget = host.widget(widgetId);
			System.out.println("Widget " + widgetId + ":");
			show("location", widget, R.id.widget_layout_location);
			show("temperature", widget, R.id.widget_layout_temperature);
			show("unit", widget, R.id.widget_layout_temperature_format);
			show("description", widget, R.id.widget_layout_text);
			show("last update", widget, R.id.widget_layout_updateTime);

			widget.findViewById(R.id.widget_layout_parentLayout).performClick();
			Activity forecast = Robolectric.buildActivity(WeatherForecast.class,
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			View screen = forecast.getWindow().getDecorView();
			System.out.println("Forecast:");
			show("city", screen, R.id.weatherforecast_textview_city);
			show("country", screen, R.id.weatherforecast_textview_country);
			show("weather", screen, R.id.weatherforecast_textview_weather);
			show("feels like", screen, R.id.weatherforecast_textview_feels);
			show("min", screen, R.id.weatherforecast_textview_minTemperature);
			show("max", screen, R.id.weatherforecast_textview_maxTemperature);
			show("humidity", screen, R.id.weatherforecast_textview_humidity);
			show("pressure", screen, R.id.weatherforecast_textview_pressure);
			show("wind", screen, R.id.weatherforecast_textview_windspeed);
			show("wind direction", screen, R.id.weatherforecast_textview_winddirection);
			show("sunrise", screen, R.id.weatherforecast_textview_sunrise);
			show("sunset", screen, R.id.weatherforecast_textview_sunset);
		} finally {
			host.stop();
		}
	}
}
