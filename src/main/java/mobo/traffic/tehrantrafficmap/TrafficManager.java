/*
 * Fetches Tehran traffic status as JSON with Ion, turns heavy and congested road segments into
 * colored polylines and passes them to an IListen. getTraffic starts the request, and its callback
 * calls parse, which uses getLatLng to turn each UTM coordinate pair into a LatLng. The listener
 * gets a list of polylines on success, or null after a network or parse failure.
 */
package mobo.traffic.tehrantrafficmap;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.future.ResponseFuture;

import java.util.ArrayList;

public class TrafficManager {
	Context context;
	IListen listener;
	private ResponseFuture<JsonObject> trafficOnlineTask;
	

	public TrafficManager(Context context, IListen listener) {
		this.context = context;
		this.listener = listener;
	}

	public String getQuery() {
		// The "traffic.url" system property overrides the default endpoint when it is set.
		return System.getProperty("traffic.url", "http://map.tehran.ir/infra/traffic/status/full");
	}

	public void getTraffic() { 

		// The request runs asynchronously, and its result arrives only through the callback below.
		trafficOnlineTask = Ion.with(context).load(getQuery()).asJsonObject();
		trafficOnlineTask.setCallback(new FutureCallback<JsonObject>() {

			@Override
			public void onCompleted(Exception e, JsonObject result) {
				
				
				if (e ==null && result !=null) {
					listener.drawInMap(parse(result));
				} else {
					Toast.makeText(context, "خطا در برقراری ارتباط با اینترنت", Toast.LENGTH_SHORT).show();
					// Implementations of drawInMap must accept null, which signals a failure.
					listener.drawInMap(null);
					

				}

			}
		});

	}


	public ArrayList<PolylineOptions> parse(JsonObject json) {

		
		ArrayList<PolylineOptions> lines=new ArrayList<PolylineOptions>();
		JsonArray jArr = json.getAsJsonArray("result");
//		"result":[
//				       ["276356","56","4","MULTILINESTRING((622965 3957560, 622950 3957539))"]


	    for (JsonElement el : jArr) {
	    	
	 	    String status=el.getAsJsonArray().get(2).getAsString();
	 	    
	 	    
	 	    
			 // Only statuses containing 3 or 4 get past this check.
			 if(!status.contains("3") && !status.contains("4") )
				 continue;
	 	     
			 int level= Integer.parseInt(status);
			 
		 
			PolylineOptions pline=new PolylineOptions();
			
	 	    String geometry=el.getAsJsonArray().get(3).getAsString();
	 	    
			// Stripping the parentheses and the keyword turns "MULTILINESTRING((622965 3957560,
			// 622950 3957539))" into "622965 3957560, 622950 3957539", and splitting on commas
			// then yields one "easting northing" string per point.
			geometry=geometry.replace("(", "");
			geometry=geometry.replace(")", "");
			geometry=geometry.replace("MULTILINESTRING", "");

			 String pairs  []= geometry.split(",");
			
			
			for (String pair : pairs) {
					LatLng point = getLatLng(pair);
					
					pline.add(point);
					
			}
			
			// Only an exact level of 3 (yellow) or 4 (red) adds the line, so a status such as "34"
			// passes the filter but is dropped here.
			if(level==3){
				pline.color(context.getResources().getColor(R.color.traffic_yellow));
				lines.add(pline);
			}
			if(level==4){
				pline.color(context.getResources().getColor(R.color.traffic_red));
				lines.add(pline);
			}
			
			
			
			
	    }
	
		

		
		
		return lines;

	}

	public LatLng getLatLng(String coordinate) {
		
		String pair=coordinate.replace(")", "");
		pair=pair.replace("(", "");
		CoordinateConversion c = new CoordinateConversion();
		// Prefixing "39 S " reads each pair as an easting and northing in UTM zone 39, band S, and
		// d[0] and d[1] are used as latitude and longitude.
		double d[] = c.utm2LatLon("39 S "+pair);
		return new LatLng(d[0], d[1]);
	}

}
