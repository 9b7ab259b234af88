/*
 * From the detail screen of a runner who has finished, the map button opens MapaFragmentActivity.
 * The map's calls are recorded as text lines by AppDriver, and mapShows matches those lines. The
 * checks cover the camera fitted to the route's bounds, the route polyline, start and finish
 * markers, and checkpoint markers carrying the runner's split times.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.mapShows;
import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void routeWithStartFinishAndCheckpointMarkersAndTheCameraFitted() throws Exception {
		ParticipantDetailActivity detail = AppDriver.runnerDetail(AppDriver.race("2"), "Jon");
		detail.findViewById(R.id.mapa_button).performClick();
		Intent map = shadowOf(detail).getNextStartedActivity();
		assertEquals(MapaFragmentActivity.class.getName(), map.getComponent().getClassName());

		Robolectric.buildActivity(MapaFragmentActivity.class, map).setup();
		// The route loads asynchronously, so the test waits for the camera line before checking
		// the rest. Expected strings must match the log's wording and number format exactly.
		waitFor(() -> mapShows("camera animated to bounds"));
		assertTrue(mapShows("camera animated to bounds (43.283,-2.173)-(43.293,-2.11) padding 32"));
		assertTrue(mapShows("polyline of 81 points"));
		assertTrue(mapShows("marker added title=Start snippet=null position=(43.284,-2.173)"));
		assertTrue(mapShows("marker added title=Finish snippet=null position=(43.283,-2.11)"));
		// The finish marker is added with a null snippet and gets the runner's total time
		// afterwards, which is the same total RunnerTimesTest shows for this runner.
		assertTrue(mapShows("marker snippet title=Finish snippet=00:31:40"));
		// Checkpoint markers take the runner's split time as their snippet; only the first and
		// third are checked here.
		assertTrue(mapShows("marker added title=Kontrol 1 snippet=00:07:30 position=(43.287,-2.156)"));
		assertTrue(mapShows("marker added title=Kontrol 3 snippet=00:23:20 position=(43.288,-2.125)"));
	}
}
