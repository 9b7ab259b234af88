/*
 * Walks the runner screens of a race. SearchActivity takes a query and opens ParticipantsActivity,
 * which loads matches from the server into a list fragment or shows an alert dialog when nothing
 * comes back. ParticipantDetailActivity, reached through AppDriver.runnerDetail, shows a runner's
 * bib, total time, visible checkpoints and any server warning. Sharing from its menu offers a JPEG
 * screenshot.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.TwoLineListItem;

import eu.welvilio.runloc.content.Race;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Searching a race's runners, seeing a runner's times and sharing them. */
@RunWith(RobolectricTestRunner.class)
public class RunnerTimesTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	/**
	 * Builds the search screen for the given race, submits the query and follows the started
	 * intent into ParticipantsActivity, returning its adapter once rows or a dialog have appeared.
	 */
	private static ListAdapter searchRunners(Race race, String query) throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("race", race)).setup().get();
		((EditText) search.findViewById(R.id.SearchQueryField)).setText(query);
		search.findViewById(R.id.SearchButton).performClick();
		Intent found = shadowOf(search).getNextStartedActivity();
		assertEquals(ParticipantsActivity.class.getName(), found.getComponent().getClassName());

		// The dialog shown before this search is remembered so that a dialog from an earlier
		// search cannot end the wait.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ParticipantsActivity participants = Robolectric.buildActivity(ParticipantsActivity.class, found).setup().get();
		final ListFragment fragment = (ListFragment) participants.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// Either outcome ends the wait: rows for a match, or a new dialog for no match or a server
		// failure.
		waitFor(() -> fragment.getListAdapter().getCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != before);
		return fragment.getListAdapter();
	}

	@Test
	public void matchingRunnersWithTheirOrigin() throws Exception {
		// The upper-case query still finds the runner, so matching ignores case.
		ListAdapter runners = searchRunners(AppDriver.race("2"), "ANE");
		assertEquals(1, runners.getCount());
		// Each row is a TwoLineListItem holding the name on the first line and the origin on the
		// second.
		TwoLineListItem row = (TwoLineListItem) runners.getView(0, null, null);
		assertEquals("Ane Etxeberria", row.getText1().getText().toString());
		assertEquals("Tolosa", row.getText2().getText().toString());
	}

	@Test
	public void noMatchAndUnknownRaceGiveTheirDialogsAndAnEmptyQueryAToast() throws Exception {
		searchRunners(AppDriver.race("2"), "zzz");
		assertEquals("No runner matches the search.", message(ShadowAlertDialog.getLatestAlertDialog()));

		Race unknown = AppDriver.race("2");
		// The server knows no race "99", so the search fails with the server dialog instead of the
		// no-match one.
		unknown.setId("99");
		searchRunners(unknown, "ane");
		assertEquals("The server could not answer. Try again later.", message(ShadowAlertDialog.getLatestAlertDialog()));

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("race", unknown)).setup().get();
		// The query field is left empty, so no screen opens and only the toast appears.
		search.findViewById(R.id.SearchButton).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("Write something to search for.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void runnerUnderWayWithAWarningAndFinishedRunnerWithout() throws Exception {
		ParticipantDetailActivity detail = AppDriver.runnerDetail(AppDriver.race("2"), "Ane");
		assertEquals("Ane Etxeberria", text(detail, R.id.korrikalaria_name));
		assertEquals("Bib 12", text(detail, R.id.korrikalaria_dortsala));
		// A runner still under way has no total time, so the label is empty.
		assertEquals("", text(detail, R.id.total_time_label));
		// the visible checkpoints passed by now; no language stored yet asks in Basque
		LinearLayout checkpoints = (LinearLayout) detail.findViewById(R.id.checkpoints);
		// Only two checkpoint rows are shown, and the second one holds the latest split.
		assertEquals(2, checkpoints.getChildCount());
		assertEquals("Kontrol 3", ((TextView) checkpoints.getChildAt(1).findViewById(R.id.checkpointName)).getText().toString());
		assertEquals("00:30:00", ((TextView) checkpoints.getChildAt(1).findViewById(R.id.checkpointTime)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.warning).getVisibility());
		assertEquals("Haize bortitza kostaldean", text(detail, R.id.warning));

		// The runner who has finished shows the total time and no warning.
		detail = AppDriver.runnerDetail(AppDriver.race("2"), "Jon");
		assertEquals("00:31:40", text(detail, R.id.total_time_label));
		assertEquals(View.GONE, detail.findViewById(R.id.warning).getVisibility());
	}

	@Test
	public void shareOffersTheScreenshotToEachAppThatTakesJpegs() throws Exception {
		ParticipantDetailActivity detail = AppDriver.runnerDetail(AppDriver.race("2"), "Ane");
		// AppDriver triggers the menu's share action and returns the share intent, whose stream
		// must point to a non-empty file ending in .jpg.
		Intent share = AppDriver.shareFromMenu(detail);
		assertEquals("Times of Ane Etxeberria", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(image.getPath().endsWith(".jpg") && new File(image.getPath()).length() > 0);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}
}
