package eu.welvilio.runloc.animation;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gives the position a given fraction of the way from a to b.
 */
public interface LatLngInterpolator {

	public LatLng interpolate(float fraction, LatLng a, LatLng b);

	/**
	 * Straight line in degrees, crossing the 180th meridian when that is the short way.
	 */
	public class LinearFixed implements LatLngInterpolator {
		@Override
		public LatLng interpolate(float fraction, LatLng a, LatLng b) {
			double lat = (b.latitude - a.latitude) * fraction + a.latitude;
			double lngDelta = b.longitude - a.longitude;
			if (Math.abs(lngDelta) > 180) {
				lngDelta -= Math.signum(lngDelta) * 360;
			}
			double lng = lngDelta * fraction + a.longitude;
			return new LatLng(lat, lng);
		}
	}
}
