/*
 * Maps numeric weather condition codes to drawable resource IDs for the weather icon, and a
 * cloudiness percentage to a background drawable. A static block fills weatherImagesMap once when
 * the class loads; getWeatherIcon looks up a code and picks the day or night entry, falling back
 * to one default drawable, and getWeatherBackground chooses among three day and three night
 * backgrounds by threshold. Both methods only read the map, except that debug mode also advances a
 * shared counter.
 */
package com.torvidex.widget.model;

import android.util.Log;

import com.torvidex.widget.R;
import com.torvidex.widget.constants.WidgetConstants;

import java.util.HashMap;

/**
 * Helper class to manage Weather images
 */
public class WeatherDataModelImageHelper {

    // When enabled, cycles through all mapped icons instead of using the real code
    public static final boolean DEBUG_MODE = false;
    /**
     * Index into each map value; one-element entries serve both day and night, and only
     * two-element entries hold a separate night drawable at the second index.
     */
    private static final int WEATHER_ICON_DAY_POSITION = 0;
    private static final int WEATHER_ICON_NIGHT_POSITION = 1;
    /**
     * Incremented on each getWeatherIcon call in debug mode, so successive calls step through the
     * keys in the HashMap's iteration order, wrapping around by modulo.
     */
    private static int debug_counter = 0;
    /**
     * Keys are condition codes; each value holds one drawable ID, or two where day and night
     * differ, and many codes share the same drawable.
     */
    private static final HashMap<Integer, int[]> weatherImagesMap = new HashMap<Integer, int[]>();

    static {

        // 200s
        weatherImagesMap.put(200, new int[] { R.drawable.a45});
        weatherImagesMap.put(201, new int[] { R.drawable.a45});
        weatherImagesMap.put(202, new int[] { R.drawable.a47});
        weatherImagesMap.put(210, new int[] { R.drawable.a37});
        weatherImagesMap.put(211, new int[] { R.drawable.a38});
        weatherImagesMap.put(212, new int[] { R.drawable.a4});
        weatherImagesMap.put(221, new int[] { R.drawable.a3});
        weatherImagesMap.put(230, new int[] { R.drawable.a45});
        weatherImagesMap.put(231, new int[] { R.drawable.a45});
        weatherImagesMap.put(232, new int[] { R.drawable.a47});

        // 300s
        weatherImagesMap.put(300, new int[] { R.drawable.a9});
        weatherImagesMap.put(301, new int[] { R.drawable.a9});
        weatherImagesMap.put(302, new int[] { R.drawable.a9});
        weatherImagesMap.put(310, new int[] { R.drawable.a11});
        weatherImagesMap.put(311, new int[] { R.drawable.a11});
        weatherImagesMap.put(312, new int[] { R.drawable.a12});
        weatherImagesMap.put(313, new int[] { R.drawable.a12});
        weatherImagesMap.put(314, new int[] { R.drawable.a12});
        weatherImagesMap.put(321, new int[] { R.drawable.a9});

        // 500s
        weatherImagesMap.put(500, new int[] { R.drawable.a11});
        weatherImagesMap.put(501, new int[] { R.drawable.a11});
        weatherImagesMap.put(502, new int[] { R.drawable.a12});
        weatherImagesMap.put(503, new int[] { R.drawable.a12});
        weatherImagesMap.put(504, new int[] { R.drawable.a12});
        weatherImagesMap.put(511, new int[] { R.drawable.a5});
        weatherImagesMap.put(520, new int[] { R.drawable.a9});
        weatherImagesMap.put(521, new int[] { R.drawable.a11});
        weatherImagesMap.put(522, new int[] { R.drawable.a12});
        weatherImagesMap.put(531, new int[] { R.drawable.a12});

        // 600s
        weatherImagesMap.put(600, new int[] { R.drawable.a14});
        weatherImagesMap.put(601, new int[] { R.drawable.a16});
        weatherImagesMap.put(602, new int[] { R.drawable.a41});
        weatherImagesMap.put(611, new int[] { R.drawable.a17});
        weatherImagesMap.put(612, new int[] { R.drawable.a7});
        weatherImagesMap.put(615, new int[] { R.drawable.a5});
        weatherImagesMap.put(616, new int[] { R.drawable.a5});
        weatherImagesMap.put(620, new int[] { R.drawable.a14});
        weatherImagesMap.put(621, new int[] { R.drawable.a46});
        weatherImagesMap.put(622, new int[] { R.drawable.a46});

        // 700s
        weatherImagesMap.put(701, new int[] { R.drawable.a20});
        weatherImagesMap.put(711, new int[] { R.drawable.a19});
        weatherImagesMap.put(721, new int[] { R.drawable.a20});
        weatherImagesMap.put(731, new int[] { R.drawable.a23});
        weatherImagesMap.put(741, new int[] { R.drawable.a20});
        weatherImagesMap.put(751, new int[] { R.drawable.a19});
        weatherImagesMap.put(761, new int[] { R.drawable.a23});
        weatherImagesMap.put(762, new int[] { R.drawable.a19});
        weatherImagesMap.put(771, new int[] { R.drawable.a44});
        weatherImagesMap.put(781, new int[] { R.drawable.a0});

        // 800s
        weatherImagesMap.put(800, new int[] { R.drawable.a32, R.drawable.a31});
        weatherImagesMap.put(801, new int[] { R.drawable.a34, R.drawable.a33});
        weatherImagesMap.put(802, new int[] { R.drawable.a30, R.drawable.a29});
        weatherImagesMap.put(803, new int[] { R.drawable.a28, R.drawable.a27});
        // Codes 800 to 803 are the only two-element entries in the map, so they are the only codes
        // whose icon changes with the day flag; 804 shows its single drawable day and night.
        weatherImagesMap.put(804, new int[] { R.drawable.a26});

        // 900s
        weatherImagesMap.put(900, new int[] { R.drawable.a0});
        weatherImagesMap.put(901, new int[] { R.drawable.a45});
        weatherImagesMap.put(902, new int[] { R.drawable.a0});
        weatherImagesMap.put(903, new int[] { R.drawable.a25});
        weatherImagesMap.put(904, new int[] { R.drawable.a32});
        weatherImagesMap.put(905, new int[] { R.drawable.a23});
        weatherImagesMap.put(906, new int[] { R.drawable.a17});

        // 950s
        weatherImagesMap.put(951, new int[] { R.drawable.a34});
        weatherImagesMap.put(952, new int[] { R.drawable.a34});
        weatherImagesMap.put(953, new int[] { R.drawable.a34});
        weatherImagesMap.put(954, new int[] { R.drawable.a30});
        weatherImagesMap.put(955, new int[] { R.drawable.a30});
        weatherImagesMap.put(956, new int[] { R.drawable.a23});
        weatherImagesMap.put(957, new int[] { R.drawable.a23});
        weatherImagesMap.put(958, new int[] { R.drawable.a23});
        weatherImagesMap.put(959, new int[] { R.drawable.a23});
        weatherImagesMap.put(960, new int[] { R.drawable.a23});
        weatherImagesMap.put(961, new int[] { R.drawable.a23});
        weatherImagesMap.put(962, new int[] { R.drawable.a0});

        // UNKNOWN ERROR
        weatherImagesMap.put(0,new int[] { R.drawable.a3200});

    }

    /**
     * Example: code 800 with day false finds two drawables and returns the second; 804 at night
     * returns its only one; an unmapped code such as 999 or a null code returns the default
     * drawable, which key 0 also maps to, so those cases look alike and only null is logged.
     */
    public static int getWeatherIcon(Integer imageCode, boolean day) {
        int image = R.drawable.a3200;

        if (imageCode != null) {
            // Unboxed only after the null check, so a null never reaches the lookup.
            int code = imageCode;

            if (DEBUG_MODE) {
                // Converts the key set to an array on every call and indexes it with the counter
                // modulo the map size, replacing the real code.
                code = weatherImagesMap.keySet().toArray(new Integer[weatherImagesMap.keySet().size()])[(debug_counter++) % weatherImagesMap.size()];
            }

            if (weatherImagesMap.containsKey(code)) {
                int[] icons = weatherImagesMap.get(code);
                // The length test guards the night index, so a one-element entry is never read
                // past its end.
                if (!day && (icons.length == 2)) {
                    image = icons[WEATHER_ICON_NIGHT_POSITION];
                } else {
                    image = icons[WEATHER_ICON_DAY_POSITION];
                }
            }
        }
        else{
            Log.e(WidgetConstants.TAG, "Cannot parse image code to number, returning 'N/A image'");
        }

        return image;
    }

    /**
     * Thresholds are inclusive: 0 to 33 picks day or night, 34 to 66 picks day_cloud or
     * night_cloud, and anything above 66 picks day_clouds or night_clouds, so 50 at night gives
     * night_cloud; values below 0 or above 100 still land in the first or last band.
     */
    public static int getWeatherBackground(int cloudiness, boolean day) {
        int backgroundTyp;
        if(cloudiness <= 33){
            backgroundTyp = day ? R.drawable.day : R.drawable.night;
        } else if(cloudiness <= 66){
            backgroundTyp = day ? R.drawable.day_cloud : R.drawable.night_cloud;
        }else{
            backgroundTyp = day ? R.drawable.day_clouds : R.drawable.night_clouds;
        }
        return backgroundTyp;
    }

}
