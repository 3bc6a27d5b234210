// Stand-in for the Google Maps SDK's GoogleMap. It keeps and prints each line drawn.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	private final List<PolylineOptions> polylines = new ArrayList<>();

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
		System.out.println("polyline " + Integer.toHexString(options.getColor()) + " " + options.getPoints());
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}
}
