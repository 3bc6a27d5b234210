/*
 * Callback contract for handing parsed traffic polylines to whatever draws them.
 */
package mobo.traffic.tehrantrafficmap;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public interface IListen {
	
	
	public  void drawInMap(ArrayList<PolylineOptions> polyLineOption);
}
