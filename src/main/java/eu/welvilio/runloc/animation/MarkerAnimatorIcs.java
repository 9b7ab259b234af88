/*
 * animateMarker wraps the LatLngInterpolator in a TypeEvaluator and lets an ObjectAnimator drive
 * the marker's position property to the target over the duration; stopAnimation cancels the latest
 * animator.
 */
package eu.welvilio.runloc.animation;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.util.Property;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the marker with an ObjectAnimator on its position property (API 14 and up).
 */
@TargetApi(14)
public class MarkerAnimatorIcs implements MarkerAnimator {

	private ObjectAnimator animator;

	@Override
	public void animateMarker(final Marker marker, final LatLng nextLatLng,
			final long duration, final LatLngInterpolator latLngInterpolator) {
		// Adapts the interpolator to the animator, which calls it each frame with the fraction and
		// the start and end positions.
		TypeEvaluator<LatLng> evaluator = new TypeEvaluator<LatLng>() {
			@Override
			public LatLng evaluate(float fraction, LatLng startValue, LatLng endValue) {
				return latLngInterpolator.interpolate(fraction, startValue, endValue);
			}
		};
		// Property.of finds the marker's getPosition and setPosition by reflection, so the
		// animator can both read and write the position.
		Property<Marker, LatLng> position = Property.of(Marker.class, LatLng.class, "position");
		// Given only the end value, the animator reads the start from the marker's current
		// position when it starts.
		animator = ObjectAnimator.ofObject(marker, position, evaluator, nextLatLng);
		animator.setDuration(duration);
		animator.start();
	}

	@Override
	public void stopAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}
}
