/*
 * Contract for animating a map marker toward a new position over a given duration with a
 * caller-supplied interpolator, and for stopping that animation.
 */
package eu.welvilio.runloc.animation;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface MarkerAnimator {

	public void animateMarker(final Marker marker, final LatLng nextLatLng,
			final long duration, final LatLngInterpolator latLngInterpolator);
	
	public void stopAnimation();
}
