/*
 * Unit tests for the live position rules. GapManager fills and spreads split times over hidden or
 * missing checkpoints, Checkpoint turns a real time against its media into a delta and a point on
 * its leg, and PositionEstimator chains the legs with the runner's start time to place them. Legs
 * are straight runs northward, so latitudes give positions directly.
 */
package eu.welvilio.runloc.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import eu.welvilio.runloc.content.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that place a runner on the route between time readings. */
@RunWith(RobolectricTestRunner.class)
public class LiveEstimationTest {

	/**
	 * The length in metres of one 0.001 degree step; distanceTo's result is scaled by 1000 to get
	 * it.
	 */
	private static final double STEP_METRES = new Point(43.0, -2.0).distanceTo(new Point(43.001, -2.0)) * 1000;

	/** A leg of 11 points northwards from the given latitude, 0.001 degrees apart. */
	static Checkpoint leg(double fromLatitude, long media, String visibility) {
		// Eleven points make ten steps spanning 0.01 degrees, so legs built 0.01 apart join end to
		// start.
		List<Point> points = new ArrayList<Point>();
		for (int i = 0; i <= 10; i++) {
			points.add(new Point(fromLatitude + i * 0.001, -2.0));
		}
		return new Checkpoint(media, points, visibility);
	}

	private static Participant runner(long startTimeSeconds, long totalTimeSeconds) {
		// The total time is the seventh argument and the start time the last; a total of 0 is used
		// for a runner still under way.
		return new Participant("1", "Ane", "7", "Tolosa", "men", "", totalTimeSeconds, "", startTimeSeconds);
	}

	@Test
	public void gapsAreFoundOnlyBeforeALaterTime() {
		// A 0 counts as a gap only when a later split has a time; trailing zeros do not.
		assertTrue(GapManager.hasGaps(Arrays.asList(100L, 0L, 300L)));
		assertFalse(GapManager.hasGaps(Arrays.asList(100L, 0L, 0L)));
	}

	@Test
	public void hiddenAndMissingSplitsShareTheSpanByMedia() {
		List<Checkpoint> legs = new ArrayList<Checkpoint>(Arrays.asList(leg(43.00, 100, "visible"),
				leg(43.01, 100, "hidden"), leg(43.02, 200, "visible"), leg(43.03, 300, "visible")));
		// the hidden leg gets a 0, the finish leg no entry
		assertEquals(Arrays.asList(100L, 0L, 500L), GapManager.fillHiddenTimes(Arrays.asList(100L, 500L), legs));

		legs = GapManager.estimateGaps(Arrays.asList(100L, 500L), legs);
		// Worked spread: 400 s over medias 100 and 200 gives 400 × 100 / 300 = 133.3, shown as
		// 133, and 400 × 200 / 300 = 266.7, shown as 267, which together keep the 400.
		assertEquals(100, legs.get(0).getTime());
		// 400 s over medias 100 + 200
		assertEquals(133, legs.get(1).getTime());
		assertEquals(267, legs.get(2).getTime());
		assertFalse(legs.get(3).hasTime());
	}

	@Test
	public void deltaIsAveragedOnlyOverLegsWithATime() {
		// A real time of 660 against a media of 600 gives a delta of 1.1.
		Checkpoint timed = leg(43.0, 600, "visible");
		timed.setReal(660);
		assertEquals(1.1f, timed.getDelta(0), 1e-6);
		// With a previous delta of 1.3 the result is (1.1 + 1.3) / 2 = 1.2, and a leg without a
		// real time passes the given delta through.
		assertEquals(1.2f, timed.getDelta(1.3f), 1e-6);
		assertEquals(1.3f, leg(43.0, 600, "visible").getDelta(1.3f), 1e-6);

		// A timed leg's pace is distance over its real time; an untimed one uses media times
		// delta, 600 × 2 = 1200.
		assertEquals(timed.getDistance() / 660, timed.getRithm(2f), 1e-9);
		assertEquals(timed.getDistance() / 1200, leg(43.0, 600, "visible").getRithm(2f), 1e-9);
	}

	@Test
	public void pointForDeltaFollowsTheElapsedShareOfTheLeg() {
		Checkpoint checkpoint = leg(43.0, 100, "visible");
		long now = MySystem.currentTimeSeconds();
		// Fifty seconds into a 100 s leg lands at its middle point, five steps along.
		Point half = checkpoint.getPointForDelta(0, now - 50);
		assertEquals(43.005, half.getLatitude(), 1e-9);
		assertEquals(5 * STEP_METRES, checkpoint.getCurrentDistance(), 1);

		// A time past the leg's end holds at its last point and its full distance.
		Point past = checkpoint.getPointForDelta(0, now - 500);
		assertEquals(43.010, past.getLatitude(), 1e-9);
		assertEquals(checkpoint.getDistance(), checkpoint.getCurrentDistance(), 1e-9);
	}

	@Test
	public void runnerUnderWayIsPlacedFromTheClockAndTheSplits() {
		// Worked case: started 150 s ago, the first 100 s leg is over and 50 of the second's 100 s
		// have passed, giving 43.015 and 15 steps.
		long start = MySystem.currentTimeSeconds() - 150;
		PositionEstimator estimator = new PositionEstimator(runner(start, 0),
				new ArrayList<Checkpoint>(Arrays.asList(leg(43.00, 100, "visible"), leg(43.01, 100, "visible"))));

		// no split yet: the first leg is over at its media, half the second is done
		assertEquals(43.015, estimator.getEstimation().getLatitude(), 1e-9);
		assertEquals(15 * STEP_METRES, estimator.getCurrentDistance(), 2);
		assertEquals(200, estimator.getFinishEstimation());

		// a slow first split (1.2 times its media) slows the rest down
		estimator.updateTimes(Arrays.asList(120L), Arrays.asList(100L, 100L));
		// With delta 1.2 the second leg takes 120 s, so finishing takes 120 + 120 = 240. At 150 s
		// the runner is 30 s into it, a quarter of ten steps, 2.5, and the estimate is the 43.012
		// point, a route point.
		assertEquals(240, estimator.getFinishEstimation());
		assertEquals(43.012, estimator.getEstimation().getLatitude(), 1e-9);
		assertEquals(43.013, estimator.getNextPoint(estimator.getEstimation()).getLatitude(), 1e-9);
	}

	@Test
	public void finishedRunnerStaysAtTheFinishAndUnstartedOneCannotBePlaced() {
		// A non-zero total marks the runner as finished: the estimate stays at the last point, 20
		// steps along, and the finish estimate is that total.
		PositionEstimator finished = new PositionEstimator(runner(1000, 3725),
				new ArrayList<Checkpoint>(Arrays.asList(leg(43.00, 100, "visible"), leg(43.01, 100, "visible"))));
		assertEquals(43.02, finished.getEstimation().getLatitude(), 1e-9);
		assertEquals(3725, finished.getFinishEstimation());
		assertEquals(20 * STEP_METRES, finished.getCurrentDistance(), 2);

		// A start time of 0 gives no clock to place from, so getEstimation throws
		// IllegalStateException.
		try {
			new PositionEstimator(runner(0, 0), Arrays.asList(leg(43.00, 100, "visible"))).getEstimation();
			fail("no start time");
		} catch (IllegalStateException expected) {
		}
	}
}
