/*
 * animateMarker captures the marker's current position and runs a 0 to 1 ValueAnimator over the
 * duration; each update passes the animated fraction to the interpolator and moves the marker
 * there. stopAnimation cancels the latest animator.
 */
package eu.welvilio.runloc.animation;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the marker from a ValueAnimator's updates (API 11 to 13).
 */
@TargetApi(11)
public class MarkerAnimatorHc implements MarkerAnimator {

	private ValueAnimator animator;

	@Override
	public void animateMarker(final Marker marker, final LatLng nextLatLng,
			final long duration, final LatLngInterpolator latLngInterpolator) {
		final LatLng startPosition = marker.getPosition();
		animator = ValueAnimator.ofFloat(0, 1);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// getAnimatedFraction is the eased fraction from the animator's default
				// accelerate-decelerate interpolator, so the marker speeds up and slows down
				// rather than moving evenly.
				marker.setPosition(latLngInterpolator.interpolate(
						animation.getAnimatedFraction(), startPosition, nextLatLng));
			}
		});
		animator.setDuration(duration);
		animator.start();
	}

	@Override
	public void stopAnimation() {
		// Null until the first animateMarker call.
		if (animator != null) {
			animator.cancel();
		}
	}
}
