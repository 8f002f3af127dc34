/*
 * Lets the user pick text colors for the location, weather information and last-update text, each
 * saved as an int in the shared preferences file. onCreate loads the colors into fields. The
 * spinner chooses which field the wheel shows and edits, with position 0 editing all three at
 * once, and the color listener writes picks into those fields. Only the OK button writes the
 * fields back, committing them and sending each as an Analytics custom dimension; cancel just
 * closes.
 */
package com.torvidex.widget.holoColorPicker;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;
import com.torvidex.widget.R;
import com.torvidex.widget.constants.WidgetConstants;

public class HoloColorPickerActivity extends Activity {

	// Gui objects
	private ColorPicker picker;
	private Spinner textSpinner;
	private Button okButton;
	private Button cancelButton;
	private AdView adView;

	// Colors
	private int colorLocationText;
	private int colorWeatherInformationText;
	private int colorLastUpdateText;
	private int colorAllText;

	// Counter
	private int colorChangedCounter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.holo_color_picker_activity);

		// Google analytics
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		analytics.reportActivityStart(this);

		// Ads
		adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.loadAd(adRequest);

		// Colors
		colorLocationText = -1;
		// -1 is the int 0xFFFFFFFF, opaque white as an Android ARGB color, and is also the
		// fallback when a key is missing from the preferences.
		colorWeatherInformationText = -1;
		colorLastUpdateText = -1;
		colorAllText = -1;
		colorChangedCounter = 0;

		// Find the objects by id
		picker = (ColorPicker) findViewById(R.id.picker);
		okButton = (Button) findViewById(R.id.holo_color_picker_activity_ok);
		cancelButton = (Button) findViewById(R.id.holo_color_picker_activity_cancel);
		SVBar svBar = (SVBar) findViewById(R.id.svbar);
		textSpinner = (Spinner) findViewById(R.id.holo_color_picker_activity_spinner);

		// Attach the SVBar
		picker.addSVBar(svBar);

		// Load some colors
		SharedPreferences settings = getSharedPreferences(
				WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings != null) {
			// The combined color starts as the location color, so spinner position 0 first shows
			// the location text's color.
			colorAllText = colorLocationText = settings.getInt(
					WidgetConstants.PREFS_COLOR_TEXT_LOCATION, -1);
			colorWeatherInformationText = settings.getInt(
					WidgetConstants.PREFS_COLOR_TEXT_WEATHER_INFORMATION, -1);
			colorLastUpdateText = settings.getInt(
					WidgetConstants.PREFS_COLOR_TEXT_LAST_UPDATE, -1);
		}

		// Sets both the old center color and the current color so the wheel opens on the combined
		// color.
		picker.setOldCenterColor(colorAllText);
		picker.setColor(colorAllText);

		// Set spinner
		textSpinner.setSelection(0);
		textSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// Only loads the stored color into the wheel: 0 is the combined color, 1 location,
				// 2 weather information, 3 last update.
				switch (pos) {
				case 0:
					picker.setOldCenterColor(colorAllText);
					picker.setColor(colorAllText);
					break;
				case 1:
					picker.setOldCenterColor(colorLocationText);
					picker.setColor(colorLocationText);
					break;
				case 2:
					picker.setOldCenterColor(colorWeatherInformationText);
					picker.setColor(colorWeatherInformationText);
					break;
				case 3:
					picker.setOldCenterColor(colorLastUpdateText);
					picker.setColor(colorLastUpdateText);
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Set color listener
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				// The counter rises on each of the first three callbacks, from 0 to 1, 2 and 3,
				// and those colors are ignored; from the fourth callback on, picks are stored. The
				// counter is only reset in onCreate, so this skip happens once per activity
				// instance.
				int pos = textSpinner.getSelectedItemPosition();

				// Skip de eerste keren bij het initialiseren
				if (colorChangedCounter > 2) {
					switch (pos) {
					case 0:
						// Position 0 overwrites all three text colors with the new color,
						// discarding earlier individual picks.
						if (colorAllText != color) {
							colorAllText = color;
							colorWeatherInformationText = color;
							colorLastUpdateText = color;
							colorLocationText = color;
						}
						break;
					case 1:
						// Positions 1 to 3 change only their own text color; the combined color is
						// left as it was.
						colorLocationText = (colorLocationText == color) ? colorLocationText
								: color;
						break;
					case 2:
						colorWeatherInformationText = (colorWeatherInformationText == color) ? colorWeatherInformationText
								: color;
						break;
					case 3:
						colorLastUpdateText = (colorLastUpdateText == color) ? colorLastUpdateText
								: color;
						break;
					}

				} else if (colorChangedCounter <= 2) {
					colorChangedCounter++;
				}
			}
		});

		// Ok button
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(
						WidgetConstants.PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor prefs = settings.edit();
				if (prefs != null) {

					try {
						// Google analytics
						GoogleAnalytics analytics = GoogleAnalytics
								.getInstance(HoloColorPickerActivity.this);
						Tracker tracker = analytics.newTracker(R.xml.app_tracker);
						tracker.setScreenName("HoloColorPicker");
						tracker.setTitle("Config_options");
						tracker.enableAdvertisingIdCollection(true);
						
						// Each color is also sent as a decimal string in custom dimensions 11, 12
						// and 13; -1 is sent as "-1".
						prefs.putInt(WidgetConstants.PREFS_COLOR_TEXT_LOCATION, colorLocationText);
						tracker.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(11, colorLocationText + "")
								.build());
						
						prefs.putInt(
								WidgetConstants.PREFS_COLOR_TEXT_WEATHER_INFORMATION,
								colorWeatherInformationText);
						tracker.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(12,
										colorWeatherInformationText + "")
								.build());
						
						prefs.putInt(
								WidgetConstants.PREFS_COLOR_TEXT_LAST_UPDATE,
								colorLastUpdateText);
						tracker.send(new HitBuilders.AppViewBuilder()
								.setCustomDimension(13,
										colorLastUpdateText + "")
								.build());
						

						// commit writes synchronously and returns false on failure; the toast then
						// shows but the activity still finishes below.
						boolean saved = prefs.commit();
						if (!saved) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.error_message),
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						// An exception before commit, including one from the tracker, means none
						// of the puts from this click is saved.
						Toast.makeText(getApplicationContext(),
								getString(R.string.error_message),
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(),
							getString(R.string.error_message),
							Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});

		// Cancel button
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes without writing, so every color changed in this session is discarded.
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Ends the Analytics activity session started in onCreate.
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
