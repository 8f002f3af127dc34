/*
 * Shows a detailed view of the last saved weather, revealed only after ad loading settles.
 * onCreate shows a non-cancelable progress dialog, hides the text layout and starts a banner and
 * an interstitial ad with one shared request. Whichever banner callback fires, success or failure,
 * calls loadingFinished. That reads the saved WeatherInfo from the WeatherDataModel singleton,
 * fills the views through loadGUI and dismisses the dialog, after which the callback sends the
 * elapsed load time to Analytics. Pressing back shows the interstitial if it has loaded, and
 * closing it ends the activity.
 */
package com.torvidex.widget.forecast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.torvidex.widget.R;
import com.torvidex.widget.model.WeatherDataModel;
import com.torvidex.widget.model.WeatherDataModelImageHelper;
import com.torvidex.widget.model.WeatherInfo;

public class WeatherForecast extends Activity {

	// Google analytics
	private Tracker tracker;

	// Dialog
	private ProgressDialog loadingDialog;

	// Ad
	private InterstitialAd mInterstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loading dialog
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.weatherforecast_loading));
		// Not cancelable, so the user waits until a banner ad callback runs loadingFinished, the
		// only place the dialog is dismissed.
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		// Google analytics
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// Paired with reportActivityStop in onStop.
		analytics.reportActivityStart(this);
		// Kept in a field because both banner ad callbacks send their timing hits through it.
		tracker = analytics.newTracker(R.xml.app_tracker);
		tracker.enableAdvertisingIdCollection(true);
		tracker.setScreenName("WeatherForecast");

		// Start timer voor analytics
		final long startTime = System.currentTimeMillis();

		// Layout
		setContentView(R.layout.weather_forecast);

		// Hide linear layout
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.weatherforecast_linearlayout_text);
		// Kept invisible so partly filled views are not seen; loadGUI makes it visible only after
		// the fields are written.
		mainLayout.setVisibility(View.INVISIBLE);

		// Ads
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device.
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("09588E7C3EAF150E14847149B776A184").build();

		// The interstitial is only shown from onBackPressed; its close callback finishes the
		// activity, so back leads out through the ad.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

		// Sluiten forecast
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				WeatherForecast.this.finish();
			}
		});
		mInterstitialAd.loadAd(adRequest);

		AdView mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {

			// Ad load succes
			@Override
			public void onAdLoaded() {
				// The timing value is milliseconds since startTime, captured in onCreate: a start
				// at 1000 and a load at 1850 sends 850.
				super.onAdLoaded();

				// Stop dialog and show gui
				loadingFinished();

				// Stop timer voor analytics
				tracker.send(new HitBuilders.TimingBuilder()
						.setValue(System.currentTimeMillis() - startTime)
						.setVariable("Load_time_succes")
						.setCategory("Ad_loader").setLabel("WeatherForecast")
						.build());
			}

			// Ad load failure
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Failure reveals the weather the same way as success, so the screen does not
				// depend on the ad loading; only the timing variable and category differ.
				super.onAdFailedToLoad(errorCode);

				// Stop dialog and show gui
				loadingFinished();

				// Stop timer voor analytics
				tracker.send(new HitBuilders.TimingBuilder()
						.setValue(System.currentTimeMillis() - startTime)
						.setVariable("Load_time_error")
						.setCategory("Ad_loader_error")
						.setLabel("WeatherForecast").build());

			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onBackPressed() {
		// If the interstitial has not finished loading, back closes the activity at once;
		// otherwise it is shown and onAdClosed calls finish.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		} else {
			finish();
		}
	}

	/***************/
	/* GUI METHODS */
	/***************/
	private void loadingFinished() {
		// Haal weerinformatie op
		WeatherInfo lastWeatherInfo = WeatherDataModel.getInstance()
				.getSavedWeatherInfo(getApplicationContext());

		// Update view
		loadGUI(lastWeatherInfo);

		// Dismiss de dialog
		if ((loadingDialog != null) && loadingDialog.isShowing()) {
			// The null and isShowing checks make a repeated call, after the dialog is already
			// dismissed, do nothing.
			loadingDialog.dismiss();
		}

	}

	/**
	 * Zorgt voor laden van de gui.
	 */
	private void loadGUI(WeatherInfo lastWeatherInfo) {

		// Update by create
		TextView city = (TextView) findViewById(R.id.weatherforecast_textview_city);
		// Requires a non-null WeatherInfo: city and country are read before any null check.
		city.setText(lastWeatherInfo.getCity());

		TextView country = (TextView) findViewById(R.id.weatherforecast_textview_country);
		country.setText(lastWeatherInfo.getCountry());

		ImageView image = (ImageView) findViewById(R.id.weatherforecast_imageView);
		image.setImageResource(getImageByCodeString(lastWeatherInfo));

		// Add wind chill
		if (lastWeatherInfo.getWindChill() != null) {
			// Each optional value below is written only when non-null; otherwise its TextView
			// keeps whatever text the layout gave it.
			TextView feelsLikeText = (TextView) findViewById(R.id.weatherforecast_textview_feels);
			feelsLikeText.setText(lastWeatherInfo.getWindChill() + "°"
					+ lastWeatherInfo.getTemperatureUnit());
		}

		// humidity
		if (lastWeatherInfo.getHumidity() != null) {
			TextView humidityText = (TextView) findViewById(R.id.weatherforecast_textview_humidity);
			humidityText.setText(lastWeatherInfo.getHumidity() + "%");
		}

		// min temperature
		if (lastWeatherInfo.getMinTemperature() != null) {
			TextView minTemperature = (TextView) findViewById(R.id.weatherforecast_textview_minTemperature);
			minTemperature.setText(lastWeatherInfo.getMinTemperature() + "°"
					+ lastWeatherInfo.getTemperatureUnit());
		}

		// max temperature
		if (lastWeatherInfo.getMaxTemperature() != null) {
			TextView maxTemperature = (TextView) findViewById(R.id.weatherforecast_textview_maxTemperature);
			maxTemperature.setText(lastWeatherInfo.getMaxTemperature() + "°"
					+ lastWeatherInfo.getTemperatureUnit());
		}

		// pressure
		if (lastWeatherInfo.getPressure() != null) {
			TextView pressureText = (TextView) findViewById(R.id.weatherforecast_textview_pressure);
			// Pressure and wind speed are joined to their unit with a space, while temperatures
			// use a degree sign and no space.
			pressureText.setText(lastWeatherInfo.getPressure() + " "
					+ lastWeatherInfo.getPressureUnit());
		}

		// wheather description + temperature
		if ((lastWeatherInfo.getDescription() != null)
				&& (lastWeatherInfo.getTemperature() != null)
				&& (lastWeatherInfo.getTemperatureUnit() != null)) {
			// All three parts must be present; for example description "Cloudy", temperature 12
			// and unit "C" give "Cloudy, 12°C".
			TextView weatherText = (TextView) findViewById(R.id.weatherforecast_textview_weather);
			weatherText.setText(lastWeatherInfo.getDescription() + ", "
					+ lastWeatherInfo.getTemperature() + "°"
					+ lastWeatherInfo.getTemperatureUnit());
		}

		// wind info
		if (lastWeatherInfo.getWindSpeed() != null) {
			TextView windSpeed = (TextView) findViewById(R.id.weatherforecast_textview_windspeed);
			windSpeed.setText(lastWeatherInfo.getWindSpeed() + " "
					+ lastWeatherInfo.getSpeedUnit());
		}

		if (lastWeatherInfo.getWindDirection() != null) {
			int windDirection = lastWeatherInfo.getWindDirection();

			String[] windDirectionArray = getResources().getStringArray(
					R.array.array_windDirections);
			// Map degrees to a compass sector of 22.5 degrees
			int index = (int) Math.floor((windDirection + 11.25) / 22.5);

			// Adding 11.25 centres each 22.5 degree sector on its compass point: 100 degrees gives
			// floor(111.25 / 22.5) = 4, and 350 degrees gives floor(361.25 / 22.5) = 16, so the
			// string array must hold 17 entries to cover directions from 348.75 up to 360.
			TextView windDirectionTextView = (TextView) findViewById(R.id.weatherforecast_textview_winddirection);
			windDirectionTextView.setText(windDirectionArray[index]);
		}

		// sunrise
		if (lastWeatherInfo.getSunrise() != null) {
			TextView sunrise = (TextView) findViewById(R.id.weatherforecast_textview_sunrise);
			sunrise.setText(lastWeatherInfo.getSunrise());
		}

		// sunset
		if (lastWeatherInfo.getSunset() != null) {
			TextView sunset = (TextView) findViewById(R.id.weatherforecast_textview_sunset);
			sunset.setText(lastWeatherInfo.getSunset());
		}

		// Show linear layout
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.weatherforecast_linearlayout_text);
		// Shown last, after the fields are set, undoing the hide done in onCreate.
		mainLayout.setVisibility(View.VISIBLE);

	}

	/**
	 * Falls back to the a3200 drawable when weatherInfo is null; otherwise the icon is chosen from
	 * the weather code and whether the sun is up.
	 */
	private int getImageByCodeString(WeatherInfo weatherInfo) {
		int nImageCode = R.drawable.a3200;

		if (weatherInfo != null) {
			nImageCode = WeatherDataModelImageHelper.getWeatherIcon(
					weatherInfo.getCode(), weatherInfo.isSunUp());
		}
		return nImageCode;
	}
}
