/*
 * Holds a polyline together with an int color in package-visible fields.
 */
package mobo.traffic.tehrantrafficmap;

import com.google.android.gms.maps.model.PolylineOptions;

public class TrafficModel {
	PolylineOptions line;
	int color;
	
	
	public TrafficModel(PolylineOptions line, int color) {
		this.line = line;
		this.color = color;
		
	}

}
