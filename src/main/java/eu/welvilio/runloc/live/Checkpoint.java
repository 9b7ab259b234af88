/*
 * Models one race segment as a list of path points with a reference duration in media and optional
 * real or estimated times, and estimates how far along it a runner is now. A pace ratio carried
 * over from earlier segments scales the expected duration. getPercent turns the seconds elapsed
 * since the last checkpoint into a fraction, and getPointForDelta maps that fraction to a point
 * while recording the distance reached. Path length is summed from the points once and cached.
 */
package eu.welvilio.runloc.live;

import java.util.List;

public class Checkpoint {

	@SuppressWarnings("unused")
	private static final String TAG = "Checkpoint";

	/**
	 * Cached sum of point-to-point distanceTo values multiplied by 1000; zero means not yet
	 * computed.
	 */
	private double distance;
	/**
	 * Written only as a side effect of getPointForDelta.
	 */
	private double currentDistance;
	private final List<Point> points;
	private long media;
	private long estimated;
	private long real;
	private String visibility;

	public Checkpoint(long media, List<Point> points, String visibility) {
		super();
		this.media = media;
		this.points = points;
		this.visibility = visibility;
	}

	public boolean hasTime() {
		return this.real > 0 || this.estimated > 0;
	}

	public long getTime() {
		// A real time takes precedence over an estimate; with neither, the result is 0.
		return this.real > 0 ? this.real : this.estimated;
	}

	/**
	 * Ratio of this segment's time to media, e.g. 660 over 600 gives 1.1; with float division, a
	 * media of 0 yields infinity or NaN instead of throwing.
	 */
	public float getDelta() {
		return ((float)this.getTime() / (float)this.media);
	}

	/**
	 * Running average: a lastDelta of 0 takes this segment's ratio, a timed segment averages with
	 * it (1.2 and 1.0 give 1.1), and an untimed segment passes lastDelta through unchanged.
	 */
	public float getDelta(float lastDelta) {
		if (lastDelta == 0) {
			lastDelta = this.getDelta();
		}
		else if (this.hasTime()) {
			lastDelta = (this.getDelta() + lastDelta) / 2f;
		}
		return lastDelta;
	}

	/**
	 * Elapsed seconds over the scaled expected duration: 300 s with media 600 and delta 1 gives
	 * 0.5; a delta of 0 counts as 1.
	 */
	public float getPercent(float lastDelta, long lastCheckpointTime) {
		if (lastDelta == 0) {
			lastDelta = 1;
		}
		//current time substract last checkpoint time
		float internalTime = MySystem.currentTimeSeconds() - lastCheckpointTime;
		return internalTime / (this.media * lastDelta);
	}

	/**
	 * A percent of 1 or more pins to the last point and full distance, and a negative index (clock
	 * before lastCheckpointTime) pins to the first point; otherwise 10 points at 0.45 give
	 * floor(4.5) = index 4.
	 */
	public Point getPointForDelta(float lastDelta, long lastCheckpointTime) {
		float percent = getPercent(lastDelta, lastCheckpointTime);
		Point result;
		if (percent >= 1.0f) {
			this.currentDistance = this.getDistance();
			result = points.get(points.size() - 1);
		} else if ((int)Math.floor(this.points.size() * percent) < 0) {
			this.currentDistance = 0;
			result = points.get(0);
		} else {
			this.currentDistance = this.distanceToPointAtIndex((int)Math.floor(this.points.size() * percent));
			result = points.get((int)Math.floor(this.points.size() * percent));
		}
		return result;
	}

	public long getMedia() {
		return media;
	}

	public void setMedia(long media) {
		this.media = media;
	}

	public void setReal(long real) {
		this.real = real;
	}

	public void setEstimated(long estimated) {
		this.estimated = estimated;
	}

	public Point getLastPoint() {
		return this.points.get(this.points.size() - 1);
	}

	@Override
	public String toString() {
		return "[media="+media+",real="+real+",estimated="+estimated+",points=["+this.points+"]]";
	}

	/**
	 * Distance per second, using the recorded time when there is one, else media scaled by
	 * lastDelta, with 0 treated as 1.
	 */
	public double getRithm(float lastDelta) {
		if (lastDelta == 0) {
			lastDelta = 1;
		}
		if (this.hasTime()) {
			return this.getDistance() / this.getTime();
		} else {
			return this.getDistance() / (this.media * lastDelta);
		}
	}

	public double getDistance() {
		// A path that totals 0 is recomputed on every call, because 0 also marks the cache as
		// empty.
		if (this.distance == 0) {
			Point lastPoint = null;
			for (Point p: this.points) {
				if (lastPoint != null) {
					this.distance += (lastPoint.distanceTo(p) * 1000);
				}
				lastPoint = p;
			}
		}
		return this.distance;
	}

	public double getCurrentDistance() {
		return currentDistance;
	}

	/**
	 * Sums segment lengths from the first point up to and including index, in the same units as
	 * getDistance.
	 */
	public double distanceToPointAtIndex(int index) {
		Point lastPoint = null;
		double dist = 0;
		for (int i = 0; i <= index; i++) {
			Point p = this.points.get(i);
			if (lastPoint != null) {
				dist += (lastPoint.distanceTo(p) * 1000);
			}
			lastPoint = p;
		}
		return dist;
	}

	public Point getPoint(int location) {
		return this.points.get(location);
	}

	/**
	 * Searches from the end for exact coordinate equality and returns the point after the match;
	 * no match gives null, and a match on the last point throws IndexOutOfBoundsException.
	 */
	public Point getNextPoint(Point p) throws IndexOutOfBoundsException {
		Point next = null; 
		for (int i = this.points.size() - 1; i >= 0; i--) {
			Point test = this.points.get(i);
			if (test.getLatitude() == p.getLatitude() && test.getLongitude() == p.getLongitude()) {
				next = this.points.get(i + 1);
				break;
			}
		}
		return next;
	}

	/**
	 * Total length divided by the number of points, not by the number of gaps between them.
	 */
	public double getAvgDistance() {
		return this.getDistance() / this.points.size();
	}

	public String getVisibility() {
		return visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

}
