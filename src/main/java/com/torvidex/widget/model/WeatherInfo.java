/*
 * Parses one current-weather JSON response into display-ready fields: rounded numbers, formatted
 * clock times, unit labels and a derived wind chill. All parsing happens once in the constructor
 * through the HttpConnectHelper getters, so a missing value becomes null or "Unknown" rather than
 * an error, while a JSONException stops parsing and leaves later fields at their defaults. The
 * getters only read those fields; gotMinimalData reports whether enough was parsed, and isSunUp
 * compares the current time with the parsed sunrise and sunset.
 */
package com.torvidex.widget.model;

import android.text.format.DateFormat;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.torvidex.widget.constants.WidgetConstants;

/**
 * Class encapsulate Weather information
 * <p/>
 */
public class WeatherInfo {


    private static final String DEFAULT_DATA = "Unknown";

    /**
     * Holds the input exactly as passed, so getJSONData returns it whether or not parsing
     * succeeded.
     */
    private final String weatherInformationJson;

    private String city;
    private String date;
    private String main;
    private String description;
    private Integer code;
    private Integer temperature;
    private Integer maxTemperature;
    private Integer minTemperature;
    private Integer humidity;
    private Integer pressure;
    private Integer windChill;
    private String country;
    private String sunrise;
    /**
     * Millisecond timestamps kept beside the formatted strings because isSunUp needs comparable
     * instants, not clock text.
     */
    private Long sunriseMillis;
    private String sunset;
    private Long sunsetMillis;
    private Integer windDirection;
    private Integer windSpeed;
    private Integer windGust;
    private Integer cloudiness;
    private Integer rainVolume;

    /**
     * These two labels are fixed; the temperature and speed labels stay empty until parsing
     * reaches the unit step, where useMetric chooses them.
     */
    private String pressureUnit = "hPa";
    private String volumeUnit = "mm";

    private String temperatureUnit = "";
    private String speedUnit = "";

    /**
     * A null string skips parsing; an empty string, as sendQuery returns on a non-200 status,
     * makes the JSONObject constructor throw, which is caught, so in both cases every weather
     * field stays null.
     */
    public WeatherInfo(String currentWeatherDataJson, boolean useMetric, boolean use24h) {
        weatherInformationJson = currentWeatherDataJson;

        if (currentWeatherDataJson != null) {
            try {
                JSONObject jObj = new JSONObject(currentWeatherDataJson);
                this.city = HttpConnectHelper.getString("name", jObj);
                Calendar dateCalendar = Calendar.getInstance();
                // Times arrive as epoch seconds; getString coerces the number to text, which is
                // parsed and multiplied by 1000, so a dt of 60 becomes 60000 milliseconds before
                // formatting.
                String dateSecondsString = HttpConnectHelper.getString("dt", jObj);
                if (dateSecondsString != null) {
                    long dateMillis = Long.parseLong(dateSecondsString) * 1000;
                    dateCalendar.setTimeInMillis(dateMillis);
                    this.date = formatDate(dateCalendar.getTime(), use24h);
                }
                // Unlike the helper getters these calls throw when "weather" is missing or empty,
                // and the catch then skips everything after, leaving code, main, description and
                // all later fields null.
                JSONArray jArr = jObj.getJSONArray("weather");
                JSONObject JSONWeather = jArr.getJSONObject(0);
                this.main = HttpConnectHelper.getString("main", JSONWeather);
                this.description = HttpConnectHelper.getString("description", JSONWeather);
                this.code = HttpConnectHelper.getInteger("id", JSONWeather);
                // A missing "main" object gives null here, and the getters below then return null
                // for humidity, pressure and temperatures instead of throwing.
                JSONObject mainObj = HttpConnectHelper.getObject("main", jObj);

                this.humidity = HttpConnectHelper.getInteger("humidity", mainObj);
                this.pressure = HttpConnectHelper.getInteger("pressure", mainObj);
                // Temperatures and speeds arrive as doubles and are rounded half up, so 21.5
                // becomes 22 and -2.5 becomes -2.
                this.maxTemperature = round(HttpConnectHelper.getDouble("temp_max", mainObj));
                this.minTemperature = round(HttpConnectHelper.getDouble("temp_min", mainObj));
                // The unrounded temperature and wind speed are kept for the wind chill formula,
                // since rounding first would shift its result.
                Double rawTemperature = HttpConnectHelper.getDouble("temp", mainObj);
                this.temperature = round(rawTemperature);


                JSONObject wObj = HttpConnectHelper.getObject("wind", jObj);
                Double rawWindSpeed = HttpConnectHelper.getDouble("speed", wObj);
                this.windSpeed = round(rawWindSpeed);
                this.windDirection = HttpConnectHelper.getInteger("deg", wObj);
                this.windGust = round(HttpConnectHelper.getDouble("gust", wObj));

                JSONObject cObj = HttpConnectHelper.getObject("clouds", jObj);
                this.cloudiness = HttpConnectHelper.getInteger("all", cObj);

                JSONObject rObj = HttpConnectHelper.getObject("rain", jObj);
                this.rainVolume = HttpConnectHelper.getInteger("1h", rObj);

                JSONObject sObj = HttpConnectHelper.getObject("sys", jObj);
                this.country = HttpConnectHelper.getString("country", sObj);
                String sunriseSecondsString = HttpConnectHelper.getString("sunrise", sObj);
                if (sunriseSecondsString != null) {
                    this.sunriseMillis = Long.parseLong(sunriseSecondsString) * 1000;
                    Calendar sunriseCalendar = Calendar.getInstance();
                    sunriseCalendar.setTimeInMillis(this.sunriseMillis);
                    this.sunrise = formatDate(sunriseCalendar.getTime(), use24h);
                }
                String sunsetSecondsString = HttpConnectHelper.getString("sunset", sObj);
                if (sunsetSecondsString != null) {
                    this.sunsetMillis = Long.parseLong(sunsetSecondsString) * 1000;
                    Calendar sunsetCalendar = Calendar.getInstance();
                    sunsetCalendar.setTimeInMillis(this.sunsetMillis);
                    this.sunset = formatDate(sunsetCalendar.getTime(), use24h);
                }

                this.speedUnit = useMetric ? "m/s" : "mph";
                this.temperatureUnit = useMetric ? "C" : "F";

                /**
                 *   Algorithm
                 *   Degrees Fahrenheit
                 *   Tf - Air temperature (degrees Fahrenheit)
                 *   Vm - Wind speed (miles per hour)
                 *   Twc = Wind chill temperature (degrees Fahrenheit)
                 *   35.74 + 0.6215*Tf - 35.75*Vm^0.16 + 0.4275*Tf*Vm^0.16
                 *
                 */
                windChill = temperature;
                // windChill stays the rounded temperature unless both raw inputs exist and the
                // thresholds hold: metric needs wind of at least 1.3 and at most 10 degrees,
                // imperial at least 3 and at most 50 degrees.
                if (rawWindSpeed != null && rawTemperature != null) {
                    double windFactor = Math.pow(rawWindSpeed, 0.16);
                    double temperatureFactor = rawTemperature;
                    if (useMetric) {
                        if (rawWindSpeed >= 1.3 && rawTemperature <= 10) {
                            // Example: 0 degrees with wind 5 gives a wind factor of about 1.294,
                            // so 13.12 - 13.96 * 1.294 is about -4.94, stored as -5.
                            windChill = (int) Math.round(13.12 + 0.6215 * temperatureFactor - 13.96 * windFactor + 0.4867 * temperatureFactor * windFactor);
                        }
                    } else {
                        if (rawWindSpeed >= 3 && rawTemperature <= 50) {
                            windChill = (int) Math.round(35.74 + 0.6215 * temperatureFactor - 35.75 * windFactor + 0.4275 * temperatureFactor * windFactor);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(WidgetConstants.TAG, "WeatherInfo cannot parse weather data " + e.getMessage());
            }
        }
    }

    public String getJSONData() {
        return weatherInformationJson;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
    
    public Integer getWindChill() {
        return windChill;
    }

    public Integer getWindDirection() {
        return windDirection;
    }

    public Integer getWindSpeed() {
        return windSpeed;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public String getPressureUnit() {
        return pressureUnit;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public Integer getHumidity() {
        return humidity;
    }

    public Integer getPressure() {
        return pressure;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public Integer getMaxTemperature() {
        return maxTemperature;
    }

    public Integer getMinTemperature() {
        return minTemperature;
    }

    public String getDescription() {
        return description;
    }

    public String getMain() {
        return main;
    }

    public Integer getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public Integer getCloudiness() {
        return cloudiness;
    }

    /**
     * True only when city, temperature, code, sunrise and sunset are all set; after a successful
     * parse city falls back to "Unknown" rather than null, so its check fails only when parsing
     * never started.
     */
    public boolean gotMinimalData() {
        return city != null && temperature != null && code != null && sunrise != null && sunset != null;
    }

    /**
     * Defaults to day when either timestamp is missing; otherwise day means strictly after sunrise
     * and before sunset as absolute instants, so any time after the parsed sunset counts as night.
     */
    public boolean isSunUp() {
        boolean day = true;
        if(sunriseMillis != null && sunsetMillis != null){
            Calendar currentDate = Calendar.getInstance();
            Calendar sunriseCalendar = Calendar.getInstance();
            sunriseCalendar.setTimeInMillis(sunriseMillis);
            Calendar sunsetCalendar = Calendar.getInstance();
            sunsetCalendar.setTimeInMillis(sunsetMillis);

            day = (currentDate.after(sunriseCalendar) && currentDate.before(sunsetCalendar));
        }
        return day;
    }

    @Override
    public String toString() {
        return "WeatherInfo{" +
                "city='" + city + '\'' +
                ", date='" + date + '\'' +
                ", main='" + main + '\'' +
                ", description='" + description + '\'' +
                ", code='" + code + '\'' +
                ", temperature='" + temperature + '\'' +
                ", maxTemperature='" + maxTemperature + '\'' +
                ", minTemperature='" + minTemperature + '\'' +
                ", humidity='" + humidity + '\'' +
                ", pressure='" + pressure + '\'' +
                ", windChill='" + windChill + '\'' +
                ", country='" + country + '\'' +
                ", sunrise='" + sunrise + '\'' +
                ", sunset='" + sunset + '\'' +
                ", windDirection='" + windDirection + '\'' +
                ", windSpeed='" + windSpeed + '\'' +
                ", windGust='" + windGust + '\'' +
                ", cloudiness='" + cloudiness + '\'' +
                ", rainVolume='" + rainVolume + '\'' +
                ", pressureUnit='" + pressureUnit + '\'' +
                ", volumeUnit='" + volumeUnit + '\'' +
                ", temperatureUnit='" + temperatureUnit + '\'' +
                ", speedUnit='" + speedUnit + '\'' +
                '}';
    }

    /**
     * Keeps null as null so a missing JSON value stays missing instead of becoming 0.
     */
    private Integer round(Double value) {
        Integer rounded = null;

        if (value != null) {
            rounded = (int) Math.round(value);
        }

        return rounded;
    }
    
    /**
     * use24h selects the 24-hour "kk:mm" pattern, otherwise a 12-hour pattern with an AM/PM
     * marker; a null date gives null.
     */
    private String formatDate(Date date, boolean use24h) {
        String dateFormat = null;

        if (date != null) {
            dateFormat = (String)(use24h ? DateFormat.format("kk:mm", date) : DateFormat.format("hh:mm aa", date));
        }
        return dateFormat;
    }

}
