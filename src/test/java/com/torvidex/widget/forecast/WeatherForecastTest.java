/*
 * Robolectric test of the forecast screen opened with no intent. It reads the reply saved under
 * weatherInfo_json, and its text block is checked once the main looper has run. Back is expected
 * to finish the activity.
 */
package com.torvidex.widget.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvidex.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastTest {

	/**
	 * A fixed reply: wind from 315 degrees is expected as NW, temp 4.4 as 4°C, and with wind 3.6
	 * the feels-like value as 1°C.
	 */
	private static final String REPLY = "{\"name\":\"Oslo\",\"dt\":1700000000,"
			+ "\"weather\":[{\"id\":800,\"main\":\"Clear\",\"description\":\"clear sky\"}],"
			+ "\"main\":{\"temp\":4.4,\"temp_min\":2,\"temp_max\":6,\"humidity\":81,\"pressure\":1012},"
			+ "\"wind\":{\"speed\":3.6,\"deg\":315},\"clouds\":{\"all\":0},"
			+ "\"sys\":{\"country\":\"NO\",\"sunrise\":1699940000,\"sunset\":1699970000}}";

	private String text(WeatherForecast screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheSavedWeatherOnceTheBannerHasAnsweredAndBackLeaves() {
		RuntimeEnvironment.getApplication().getSharedPreferences("com.torvidex.SimpleWeatherWidget", Context.MODE_PRIVATE)
				.edit().putString("weatherInfo_json", REPLY).commit();

		WeatherForecast screen = Robolectric.buildActivity(WeatherForecast.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(View.VISIBLE, screen.findViewById(R.id.weatherforecast_linearlayout_text).getVisibility());
		assertEquals("Oslo", text(screen, R.id.weatherforecast_textview_city));
		assertEquals("NO", text(screen, R.id.weatherforecast_textview_country));
		assertEquals("81%", text(screen, R.id.weatherforecast_textview_humidity));
		assertEquals("1012 hPa", text(screen, R.id.weatherforecast_textview_pressure));
		assertEquals("NW", text(screen, R.id.weatherforecast_textview_winddirection));
		assertEquals("clear sky, 4°C", text(screen, R.id.weatherforecast_textview_weather));
		assertEquals("1°C", text(screen, R.id.weatherforecast_textview_feels));

		screen.onBackPressed();
		assertTrue(screen.isFinishing());
	}
}
