/*
 * Drives live tracking end to end against the AppDriver server. The live helper opens a race's
 * home, taps live and waits for the route. The pick helper goes from live through
 * SearchLiveActivity to AddLiveRunnerActivity and, when a runner is accepted, passes results back
 * along that chain. Map calls are read back as text lines from AppDriver's map log. The tests
 * cover a runner under way, runners that cannot be followed, a race on hold closing live and home,
 * map types and sharing.
 */
package eu.welvilio.runloc.live;

import static eu.welvilio.runloc.AppDriver.mapLog;
import static eu.welvilio.runloc.AppDriver.mapShows;
import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import eu.welvilio.runloc.AppDriver;
import eu.welvilio.runloc.R;
import eu.welvilio.runloc.RaceMainActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Live tracking, a race on hold, the map type and sharing the map. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Kept from the last live call so the on-hold test can deliver live's result back to the home
	 * screen.
	 */
	private RaceMainActivity home;
	private Intent liveIntent;

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/** Opens live from the race's home screen and waits for the route and the add-runner button. */
	private ActivityController<LiveActivity> live(String raceId) throws Exception {
		home = Robolectric.buildActivity(RaceMainActivity.class, new Intent().putExtra("race", AppDriver.race(raceId)))
				.setup().get();
		home.findViewById(R.id.live).performClick();
		liveIntent = shadowOf(home).getNextStartedActivity();
		final ActivityController<LiveActivity> live = Robolectric.buildActivity(LiveActivity.class, liveIntent).setup();
		// The add button is enabled and the polyline drawn only once the race route has loaded.
		waitFor(() -> live.get().findViewById(R.id.add_runner).isEnabled() && mapShows("polyline"));
		return live;
	}

	/** Searches runners from live's add button and taps the first found. */
	private static AddLiveRunnerActivity pick(ActivityController<LiveActivity> live, String query) throws Exception {
		live.get().findViewById(R.id.add_runner).performClick();
		Intent searchIntent = shadowOf(live.get()).getNextStartedActivity();
		// Live is stopped while the search and add screens are in front, as when another activity
		// covers it.
		live.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		SearchLiveActivity search = Robolectric.buildActivity(SearchLiveActivity.class, searchIntent).setup().get();
		((EditText) search.findViewById(R.id.SearchQueryField)).setText(query);
		search.findViewById(R.id.SearchButton).performClick();
		Intent addIntent = shadowOf(search).getNextStartedActivity();
		AddLiveRunnerActivity add = Robolectric.buildActivity(AddLiveRunnerActivity.class, addIntent).setup().get();
		final ListFragment list = (ListFragment) add.getSupportFragmentManager().findFragmentById(android.R.id.content);
		waitFor(() -> list.getListAdapter().getCount() > 0);
		list.getListView().performItemClick(null, 0, 0);

		if (add.isFinishing()) {
			// the picked runner goes back through the search screen to live, which comes to the front
			shadowOf(search).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
			live.restart().start();
			shadowOf(live.get()).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
			live.resume();
		}
		return add;
	}

	@Test
	public void pickedRunnerUnderWayMovesWithItsEstimateAndTheServersWarning() throws Exception {
		ActivityController<LiveActivity> live = live("2");
		// the start marker's window is the livemarker layout: its runner line and an empty time line
		assertTrue(mapShows("info window shows [Start, ]"));
		pick(live, "Ane");
		// The runner's marker appears once live has placed the picked runner, with a snippet
		// starting with the total.
		waitFor(() -> mapShows("marker added title=Ane Etxeberria snippet=Total: "));
		waitFor(() -> live.get().findViewById(R.id.warning).getVisibility() == View.VISIBLE);
		assertEquals("Haize bortitza kostaldean", ((TextView) live.get().findViewById(R.id.warning)).getText().toString());
		// from its estimated point the marker glides towards the next one
		String added = mapLog().stream().filter(line -> line.startsWith("marker added title=Ane")).findFirst().get();
		// The snippet holds hh:mm:ss and a distance with two decimals; either a point or a comma
		// separates the decimals, depending on locale.
		assertTrue(added, added.matches("marker added title=Ane Etxeberria snippet=Total: \\d\\d:\\d\\d:\\d\\d \\(\\d+[.,]\\d\\d km\\) .*"));
		// The position suffix of the added line; a later move with a different suffix shows the
		// marker left its estimated point.
		final String estimated = added.substring(added.indexOf("position="));
		waitFor(() -> mapLog().stream().anyMatch(
				line -> line.startsWith("marker moved title=Ane") && !line.endsWith(estimated)));
		live.pause().stop();
	}

	@Test
	public void runnersNotStartedOrFinishedCannotBeFollowed() throws Exception {
		ActivityController<LiveActivity> live = live("2");
		// Each refused pick leaves the add screen open, and the toast gives the reason.
		assertTrue(!pick(live, "Mikel").isFinishing());
		assertEquals("Mikel Ansa has not started yet", ShadowToast.getTextOfLatestToast());
		assertTrue(!pick(live, "Jon").isFinishing());
		assertEquals("Jon Agirre has already finished", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void raceOnHoldShowsTheMessageAndItsButtonClosesLiveAndTheRace() throws Exception {
		final ActivityController<LiveActivity> live = live("3");
		pick(live, "Iker");
		// Race "3" is on hold, so after the pick live starts RaceOnhold on its own, and the test
		// waits for that.
		waitFor(() -> shadowOf(live.get()).peekNextStartedActivity() != null);
		Intent onholdIntent = shadowOf(live.get()).getNextStartedActivity();
		assertEquals(RaceOnhold.class.getName(), onholdIntent.getComponent().getClassName());

		final RaceOnhold onhold = Robolectric.buildActivity(RaceOnhold.class, onholdIntent).setup().get();
		final TextView message = (TextView) onhold.findViewById(R.id.textView1);
		// The hold message loads asynchronously from the server.
		waitFor(() -> message.getText().length() > 0);
		assertEquals("Lasterketa geldirik dago ekaitzagatik.", message.getText().toString());
		onhold.findViewById(R.id.button1).performClick();
		assertTrue(onhold.isFinishing());

		// Handing RaceOnhold's result to live makes live finish, and live's result then makes home
		// finish with result code 2, closing the race as well.
		shadowOf(live.get()).receiveResult(onholdIntent, shadowOf(onhold).getResultCode(), null);
		assertTrue(live.get().isFinishing());
		shadowOf(home).receiveResult(liveIntent, shadowOf(live.get()).getResultCode(), null);
		assertTrue(home.isFinishing());
		assertEquals(2, shadowOf(home).getResultCode());
	}

	@Test
	public void eachMapTypeOfTheDialogIsSet() throws Exception {
		LiveActivity live = live("2").get();
		int[] types = {3, 4, 1}; // terrain, hybrid, normal
		for (int i = 0; i < types.length; i++) {
			// Each round opens the dialog from the menu, idles so it shows, and picks item i; the
			// map's latest log line must then be the matching type.
			shadowOf(live).clickMenuItem(R.id.mapa_mota);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			List<String> log = mapLog();
			assertEquals("map type " + types[i], log.get(log.size() - 1));
		}
	}

	@Test
	public void shareOffersTheMapSnapshotToEachAppThatTakesJpegs() throws Exception {
		LiveActivity live = live("2").get();
		Intent share = AppDriver.shareFromMenu(live);
		// The share text is "Live: " followed by the race name, and the stream is a JPEG of the
		// map.
		assertEquals("Live: Kosta Lasterketa", share.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".jpg"));
	}
}
