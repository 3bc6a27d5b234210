/*
 * Applies the inverse transverse Mercator series to a UTM string. It first finds the footpoint
 * latitude from the northing, then corrects latitude and longitude with power series in the scaled
 * easting offset d, and returns the result in degrees.
 */
package mobo.traffic.tehrantrafficmap;

/**
 * Converts UTM "zone band easting northing" to {latitude, longitude} on WGS84; bands C to M are south.
 */
public class CoordinateConversion {

	public double[] utm2LatLon(String utm) {
		// Split on whitespace, the fields are zone, band, easting and northing; fewer than four
		// fields throws ArrayIndexOutOfBoundsException.
		String[] f = utm.trim().split("\\s+");
		double y = Double.parseDouble(f[3]);
		// Southern northings carry a 10,000,000 m false northing, which is removed here; for
		// example, 6252080 in band H becomes -3747920.
		if (f[1].toUpperCase().charAt(0) < 'N')
			y -= 10000000;
		double a = 6378137, e2 = 0.00669437999014, k0 = 0.9996, ep2 = e2 / (1 - e2);
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double mu = y / k0 / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double phi = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ 151 * Math.pow(e1, 3) / 96 * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4) / 512 * Math.sin(8 * mu);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi), t = tan * tan, c = ep2 * cos * cos;
		double w = 1 - e2 * sin * sin, n = a / Math.sqrt(w), r = n * (1 - e2) / w;
		// The 500,000 m false easting is subtracted, then the result is divided by the scaled
		// radius of curvature.
		double d = (Double.parseDouble(f[2]) - 500000) / (n * k0);
		double lat = phi - n * tan / r * (d * d / 2
				- (5 + 3 * t + 10 * c - 4 * c * c - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t + 298 * c + 45 * t * t - 252 * ep2 - 3 * c * c) * Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t + c) * Math.pow(d, 3) / 6
				+ (5 - 2 * c + 28 * t - 3 * c * c + 8 * ep2 + 24 * t * t) * Math.pow(d, 5) / 120) / cos;
		// Zone z has its central meridian at 6z-183 degrees; zone 56 gives 153, and easting 334786
		// adds about -1.786 for 151.214.
		return new double[] { Math.toDegrees(lat), 6 * Integer.parseInt(f[0]) - 183 + Math.toDegrees(lon) };
	}
}
