// Stand-in for the Google Maps SDK's MapFragment.
package com.google.android.gms.maps;

import android.app.Fragment;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	public GoogleMap getMap() {
		return map;
	}
}
