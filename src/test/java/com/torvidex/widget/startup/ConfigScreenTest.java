/*
 * Robolectric tests of the settings screen opened with a widget id. It shows the saved settings;
 * back saves its choices, finishes with RESULT_OK and the id, and starts UpdateWidgetService for
 * that widget. The list dialogs change the stored value only through OK, and the manual location
 * dialog opens only with automatic location off.
 */
package com.torvidex.widget.startup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torvidex.widget.MyWidgetProvider;
import com.torvidex.widget.R;
import com.torvidex.widget.UpdateWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConfigScreenTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences settings = context.getSharedPreferences("com.torvidex.SimpleWeatherWidget", Context.MODE_PRIVATE);

	/**
	 * Puts the id under EXTRA_APPWIDGET_ID and takes the activity through setup, so its views are
	 * ready.
	 */
	private ConfigScreen open(int widgetId) {
		Intent intent = new Intent(context, ConfigScreen.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		ActivityController<ConfigScreen> controller = Robolectric.buildActivity(ConfigScreen.class, intent);
		return controller.setup().get();
	}

	/**
	 * Idles so a dialog opened by the click is shown before the latest one is read; this is null
	 * when no dialog has been shown in the test.
	 */
	private AlertDialog click(Activity activity, int rowId) {
		activity.findViewById(rowId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void placingAWidgetShowsTheSavedSettingsAndBackSavesThemReturnsTheIdAndRefreshes() {
		// Creating the widget starts a service of its own; the loop after it drains those, so the
		// one read at the end is the screen's.
		int widgetId = shadowOf(AppWidgetManager.getInstance(context)).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
		// Saved before opening: textSize 60 is shown as Extra large and updateTime 240 minutes as
		// Every 4 hours.
		settings.edit().putBoolean("automaticLocation", false).putString("manualLocation", "Oslo")
				.putInt("textSize", 60).putInt("updateTime", 240).putBoolean("temperatureFahrenheit", true).commit();

		ConfigScreen screen = open(widgetId);
		assertFalse(((CheckBox) screen.findViewById(R.id.configActivity_checkbox_Automaticlocation)).isChecked());
		assertEquals("Oslo", ((TextView) screen.findViewById(R.id.configActivity_textview_currentLocation)).getText().toString());
		assertEquals("Extra large", ((TextView) screen.findViewById(R.id.configActivity_textview_currentTextSize)).getText().toString());
		assertEquals("Every 4 hours", ((TextView) screen.findViewById(R.id.configActivity_textview_currentUpdateRate)).getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.configActivity_checkbox_temperatureFormat)).isChecked());

		((CheckBox) screen.findViewById(R.id.configActivity_checkbox_timeFormat)).setChecked(true);
		((CheckBox) screen.findViewById(R.id.configActivity_checkbox_showBackground)).setChecked(false);
		screen.onBackPressed();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(widgetId, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The time format box is saved as timeAmPm, and manualLocation keeps the saved Oslo.
		assertTrue(settings.getBoolean("timeAmPm", false));
		assertFalse(settings.getBoolean("showBackground", true));
		assertEquals("Oslo", settings.getString("manualLocation", null));
		Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateWidgetService.class.getName(), refresh.getComponent().getClassName());
		assertArrayEquals(new int[]{widgetId}, refresh.getIntArrayExtra("appWidgetIds"));
	}

	@Test
	public void textSizeAndUpdateRateDialogsStoreTheCheckedRowOnOkAndKeepTheOldOneOnCancel() {
		ConfigScreen screen = open(1);

		AlertDialog textSize = click(screen, R.id.configActivity_linearLayout_textSize);
		// With nothing saved, text size row 2 and update rate row 1 are checked; row 4 with OK is
		// later saved as 60, the same value the first test shows as Extra large.
		assertEquals(2, textSize.getListView().getCheckedItemPosition()); // medium, the default
		textSize.getListView().setItemChecked(4, true);
		textSize.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		AlertDialog updateRate = click(screen, R.id.configActivity_linearLayout_updateRate);
		assertEquals(1, updateRate.getListView().getCheckedItemPosition()); // two hours, the default
		updateRate.getListView().setItemChecked(0, true);
		// Cancel after checking row 0 keeps the update rate at 120 minutes, shown as Every 2
		// hours.
		updateRate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Extra large", ((TextView) screen.findViewById(R.id.configActivity_textview_currentTextSize)).getText().toString());
		assertEquals("Every 2 hours", ((TextView) screen.findViewById(R.id.configActivity_textview_currentUpdateRate)).getText().toString());
		screen.onBackPressed();
		assertEquals(60, settings.getInt("textSize", 0));
		assertEquals(120, settings.getInt("updateTime", 0));
	}

	@Test
	public void manualLocationOpensOnlyWithoutAutomaticLocationAndTakesLettersAndSpacesOnly() {
		ConfigScreen screen = open(1);
		// Automatic location is on by default, so the row opens no dialog.
		assertNull(click(screen, R.id.configActivity_linearLayout_manualLocation));

		((CheckBox) screen.findViewById(R.id.configActivity_checkbox_Automaticlocation)).setChecked(false);
		assertTrue(screen.findViewById(R.id.configActivity_textview_ManualLocation).isEnabled());
		AlertDialog dialog = click(screen, R.id.configActivity_linearLayout_manualLocation);
		// The dialog's own view is the text field.
		EditText input = (EditText) shadowOf(dialog).getView();
		input.append("New York");
		// The appended " 5th" leaves no trace in the saved name, which stays New York.
		input.append(" 5th");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		screen.onBackPressed();
		assertEquals("New York", settings.getString("manualLocation", null));
		// Automatic location off is saved on back as well.
		assertFalse(settings.getBoolean("automaticLocation", true));
	}
}
