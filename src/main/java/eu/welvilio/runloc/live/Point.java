/*
 * Immutable latitude and longitude in degrees, with a haversine distance in kilometres on a sphere
 * of radius 6371 km.
 */
package eu.welvilio.runloc.live;

/**
 * A route point in degrees.
 */
public class Point {

	/**
	 * Mean Earth radius; distances scale directly with it.
	 */
	private static final double EARTH_RADIUS_KM = 6371.0;

	private final double latitude;
	private final double longitude;

	public Point(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Great-circle (haversine) distance to the other point, in kilometres.
	 */
	public double distanceTo(Point other) {
		double dLat = Math.toRadians(other.latitude - latitude);
		double dLng = Math.toRadians(other.longitude - longitude);
		// The haversine of the central angle; points one degree of latitude apart give about 6371
		// × π/180 ≈ 111.2 km.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The atan2 form keeps precision for both very close and nearly opposite points.
		return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	@Override
	public String toString() {
		return "(" + latitude + "," + longitude + ")";
	}
}
