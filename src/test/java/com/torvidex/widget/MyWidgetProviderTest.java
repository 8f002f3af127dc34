/*
 * Robolectric tests of the widget provider. One writes an update rate in minutes to the app's
 * shared preferences, creates a widget and reads the alarm that results; the other places two
 * widgets through WidgetHost and checks what each tapped area of a widget starts. Each widget
 * creation is expected to start UpdateWidgetService.
 */
package com.torvidex.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torvidex.widget.forecast.WeatherForecast;
import com.torvidex.widget.startup.ConfigScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class MyWidgetProviderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Commits the rate before creating the widget, so it is stored by the time the creation starts
	 * the refresh; the started service is read and checked here, which also takes it off the
	 * queue.
	 */
	private int[] update(int updateTime) {
		app.getSharedPreferences("com.torvidex.SimpleWeatherWidget", Context.MODE_PRIVATE).edit()
				.putInt("updateTime", updateTime).commit();
		int[] widgetIds = {shadowOf(AppWidgetManager.getInstance(app)).createWidget(MyWidgetProvider.class, R.layout.widget_layout)};
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
		return widgetIds;
	}

	@Test
	public void aRateSetsARepeatingAlarmFirstFiringOneIntervalFromNowAndNeverCancelsIt() {
		// Taken before the update, so the first trigger is compared within one minute: 180 minutes
		// gives an interval of 3 × 60 × 60 × 1000 = 10,800,000 ms and a trigger near now +
		// 10,800,000.
		long now = System.currentTimeMillis();
		update(180);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(3 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertTrue(Math.abs(alarm.getTriggerAtMs() - (now + 3 * 60 * 60 * 1000L)) < 60 * 1000L);

		// With a rate of 0 no further alarm is reported.
		update(0);
		assertNull(alarms().getNextScheduledAlarm());
	}

	@Test
	public void tapsRefreshAllWidgetsOrOpenTheSettingsOrTheForecast() throws Exception {
		WidgetHost host = new WidgetHost(WidgetHost.WEATHER_DATA);
		try {
			int first = host.placeWidget();
			int second = host.placeWidget();

			host.widget(second).findViewById(R.id.widget_layout_refresh).performClick();
			// Runs what the click posted on the main thread before the started service is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent refresh = shadowOf(app).getNextStartedService();
			assertEquals(UpdateWidgetService.class.getName(), refresh.getComponent().getClassName());
			// A tap on the second widget's refresh asks for both ids, in the order they were
			// placed.
			assertArrayEquals(new int[]{first, second}, refresh.getIntArrayExtra("appWidgetIds"));

			host.widget(first).findViewById(R.id.widget_layout_configButton).performClick();
			assertEquals(ConfigScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			host.widget(first).findViewById(R.id.widget_layout_parentLayout).performClick();
			assertEquals(WeatherForecast.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		} finally {
			host.stop();
		}
	}
}
