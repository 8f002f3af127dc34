/*
 * Robolectric tests of the colour picker screen: a colour set on the wheel for one target is saved
 * by OK and dropped by Cancel, and both buttons finish the screen.
 */
package com.torvidex.widget.holoColorPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Spinner;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.torvidex.widget.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HoloColorPickerActivityTest {

	private final SharedPreferences settings = RuntimeEnvironment.getApplication()
			.getSharedPreferences("com.torvidex.SimpleWeatherWidget", Context.MODE_PRIVATE);

	/**
	 * Selects spinner row 1, the target whose colour is checked under colorTextLocation. It idles
	 * after opening and after selecting so the screen's callbacks run before the wheel moves; the
	 * last colour set is the one expected on OK.
	 */
	private HoloColorPickerActivity pickForLocation(int color) {
		HoloColorPickerActivity screen = Robolectric.buildActivity(HoloColorPickerActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) screen.findViewById(R.id.holo_color_picker_activity_spinner)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A drag across the wheel: the screen skips the first changes it hears of
		for (int hue : new int[]{Color.RED, Color.YELLOW, color})
			((ColorPicker) screen.findViewById(R.id.picker)).setColor(hue);
		return screen;
	}

	@Test
	public void okStoresTheColourPickedForOneTargetBesideTheOtherTwo() {
		HoloColorPickerActivity screen = pickForLocation(Color.GREEN);
		screen.findViewById(R.id.holo_color_picker_activity_ok).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Color.GREEN, settings.getInt("colorTextLocation", 0));
		// OK also writes the two targets not picked, as -1, the int value of Color.WHITE; without
		// them the default 0 would come back.
		assertEquals(-1, settings.getInt("colorTextWeatherInformation", 0));
		assertEquals(-1, settings.getInt("colorTextLastUpdate", 0));
	}

	@Test
	public void cancelStoresNothing() {
		HoloColorPickerActivity screen = pickForLocation(Color.GREEN);
		screen.findViewById(R.id.holo_color_picker_activity_cancel).performClick();

		assertTrue(screen.isFinishing());
		// Cancel writes not even a default for the key.
		assertFalse(settings.contains("colorTextLocation"));
	}
}
