/*
 * Robolectric tests of WeatherInfo built from a raw reply and a metric flag: wind chill within
 * thresholds, and which data counts as enough.
 */
package com.torvidex.widget.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoTest {

	/**
	 * Builds a snow reply with the given temperature and wind speed; the third constructor
	 * argument is always true here.
	 */
	private static WeatherInfo reply(double temperature, double windSpeed, boolean useMetric) {
		return new WeatherInfo("{\"name\":\"Oslo\",\"dt\":1700000000,"
				+ "\"weather\":[{\"id\":600,\"main\":\"Snow\",\"description\":\"light snow\"}],"
				+ "\"main\":{\"temp\":" + temperature + "},\"wind\":{\"speed\":" + windSpeed + "},"
				+ "\"sys\":{\"sunrise\":1699940000,\"sunset\":1699970000}}", useMetric, true);
	}

	@Test
	public void windChillAppliesOnlyInsideEachUnitSystemsThresholds() {
		// Metric: 5 degrees with wind 5 drops to 1, while 11 degrees or wind 1 stay as they are;
		// imperial: 30 with wind 10 drops to 21, while 51 or wind 2 stay.
		assertEquals(Integer.valueOf(1), reply(5, 5, true).getWindChill());
		assertEquals(Integer.valueOf(11), reply(11, 5, true).getWindChill());
		assertEquals(Integer.valueOf(5), reply(5, 1, true).getWindChill());

		assertEquals(Integer.valueOf(21), reply(30, 10, false).getWindChill());
		assertEquals(Integer.valueOf(51), reply(51, 10, false).getWindChill());
		assertEquals(Integer.valueOf(30), reply(30, 2, false).getWindChill());
		assertEquals("F", reply(30, 2, false).getTemperatureUnit());
		assertTrue(reply(30, 2, false).gotMinimalData());
	}

	@Test
	public void aReplyWithoutConditionsKeepsCityAndDateButIsNotEnough() {
		// The reply has main.temp but no weather array, yet getTemperature is null and the data is
		// not enough.
		WeatherInfo info = new WeatherInfo("{\"name\":\"Oslo\",\"dt\":1700000000,\"main\":{\"temp\":3}}", true, true);

		assertEquals("Oslo", info.getCity());
		assertNotNull(info.getDate());
		assertNull(info.getTemperature());
		assertFalse(info.gotMinimalData());
	}
}
