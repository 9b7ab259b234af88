/*
 * animateMarker posts a Runnable that works out the elapsed fraction of the duration, moves the
 * marker to the interpolated point and reposts itself every 16 ms until the fraction reaches 1;
 * stopAnimation removes the pending Runnable.
 */
package eu.welvilio.runloc.animation;

import android.os.Handler;
import android.os.SystemClock;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Moves the marker in 16 ms steps posted to a Handler (below API 11).
 */
public class MarkerAnimatorGb implements MarkerAnimator {

	/**
	 * Bound to the looper of the thread that creates this animator.
	 */
	private final Handler handler = new Handler();
	/**
	 * The latest step, kept so stopAnimation can remove it.
	 */
	private Runnable step;

	@Override
	public void animateMarker(final Marker marker, final LatLng nextLatLng,
			final long duration, final LatLngInterpolator latLngInterpolator) {
		final LatLng startPosition = marker.getPosition();
		final long start = SystemClock.uptimeMillis();
		step = new Runnable() {
			@Override
			public void run() {
				// With duration 500 and 250 ms elapsed the fraction is 0.5; a duration of zero or
				// less jumps straight to 1.
				float fraction = duration > 0 ? Math.min(1f, (float) (SystemClock.uptimeMillis() - start) / duration) : 1f;
				marker.setPosition(latLngInterpolator.interpolate(fraction, startPosition, nextLatLng));
				// The frame at exactly 1 places the marker on the target and ends the loop.
				if (fraction < 1f) {
					handler.postDelayed(this, 16);
				}
			}
		};
		handler.post(step);
	}

	@Override
	public void stopAnimation() {
		handler.removeCallbacks(step);
	}
}
