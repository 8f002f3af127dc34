package com.torvidex.widget;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder. Robolectric's own keeps its addresses on each Geocoder instance, and the
 * app makes its own instance, so this one keeps the places for every instance: it answers with the
 * places added at exactly the position asked for.
 */
@Implements(Geocoder.class)
public class ShadowPlaceGeocoder {

	private static final List<Address> places = new ArrayList<Address>();

	public static void addPlace(double latitude, double longitude, String locality) {
		Address place = new Address(Locale.getDefault());
		place.setLatitude(latitude);
		place.setLongitude(longitude);
		place.setLocality(locality);
		places.add(place);
	}

	@Resetter
	public static void reset() {
		places.clear();
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<Address>();
		for (Address place : places)
			if (place.getLatitude() == latitude && place.getLongitude() == longitude && found.size() < maxResults)
				found.add(place);
		return found;
	}
}
