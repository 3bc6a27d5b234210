/*
 * As its own listener, the fragment asks TrafficManager for traffic when it is created and adds
 * each returned polyline to the map; a null list draws nothing.
 */
package mobo.traffic.tehrantrafficmap;

import android.os.Bundle;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class MapFragment extends com.google.android.gms.maps.MapFragment implements IListen {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new TrafficManager(getActivity(), this).getTraffic();
	}

	@Override
	public void drawInMap(ArrayList<PolylineOptions> polyLineOption) {
		if (polyLineOption == null)
			return;
		for (PolylineOptions line : polyLineOption)
			getMap().addPolyline(line);
	}
}
