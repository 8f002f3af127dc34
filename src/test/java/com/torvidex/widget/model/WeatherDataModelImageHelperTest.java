/*
 * Robolectric tests of the drawable choice: a weather condition code with a flag picks an icon,
 * and a cloud percentage with a day flag picks a background.
 */
package com.torvidex.widget.model;

import static org.junit.Assert.assertEquals;

import com.torvidex.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataModelImageHelperTest {

	@Test
	public void theNightIconOnlyWhereTwoAreGivenAndUnknownCodesGiveTheNotAvailableIcon() {
		// Code 800 gives a different icon for each flag while 500 is checked with one; an unknown
		// code, 999, and null both give a3200.
		assertEquals(R.drawable.a32, WeatherDataModelImageHelper.getWeatherIcon(800, true));
		assertEquals(R.drawable.a31, WeatherDataModelImageHelper.getWeatherIcon(800, false));
		assertEquals(R.drawable.a11, WeatherDataModelImageHelper.getWeatherIcon(500, false));
		assertEquals(R.drawable.a3200, WeatherDataModelImageHelper.getWeatherIcon(999, true));
		assertEquals(R.drawable.a3200, WeatherDataModelImageHelper.getWeatherIcon(null, true));
	}

	@Test
	public void cloudinessFallsInThreeBandsByDayAndNight() {
		// The bands are checked at their edges: 33 and below, 34 to 66, and 67 up to 100, each
		// with a day and a night drawable.
		assertEquals(R.drawable.day, WeatherDataModelImageHelper.getWeatherBackground(33, true));
		assertEquals(R.drawable.night, WeatherDataModelImageHelper.getWeatherBackground(33, false));
		assertEquals(R.drawable.day_cloud, WeatherDataModelImageHelper.getWeatherBackground(34, true));
		assertEquals(R.drawable.night_cloud, WeatherDataModelImageHelper.getWeatherBackground(66, false));
		assertEquals(R.drawable.day_clouds, WeatherDataModelImageHelper.getWeatherBackground(67, true));
		assertEquals(R.drawable.night_clouds, WeatherDataModelImageHelper.getWeatherBackground(100, false));
	}
}
