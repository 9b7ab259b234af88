/*
 * Checks race search. RacesSearchActivity takes a query and opens RacesSearchResultActivity, whose
 * list fragment loads matching races from the server. Tapping a result opens RaceMainActivity with
 * that race, and the result survives the activity being stopped and restarted. An empty query
 * shows a toast and opens nothing.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListAdapter;

import eu.welvilio.runloc.content.Race;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchRacesTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void racesWhoseNamesMatchAndATapOpensTheRace() throws Exception {
		RacesSearchActivity search = Robolectric.buildActivity(RacesSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.SearchQueryField)).setText("KOSTA");
		search.findViewById(R.id.SearchButton).performClick();
		Intent query = shadowOf(search).getNextStartedActivity();
		assertEquals(RacesSearchResultActivity.class.getName(), query.getComponent().getClassName());

		ActivityController<RacesSearchResultActivity> controller =
				Robolectric.buildActivity(RacesSearchResultActivity.class, query).setup();
		RacesSearchResultActivity results = controller.get();
		// The results list lives in a fragment placed on the content root and is found there
		// instead of in the layout.
		final ListFragment fragment = (ListFragment) results.getSupportFragmentManager().findFragmentById(android.R.id.content);
		final ListAdapter adapter = fragment.getListAdapter();
		// Results arrive asynchronously, so the count is polled before it is checked.
		waitFor(() -> adapter.getCount() > 0);
		assertEquals(1, adapter.getCount());
		assertEquals("Kosta Lasterketa", ((Race) adapter.getItem(0)).getName());

		// Position 0 is the only match, so the opened race must be "2".
		fragment.getListView().performItemClick(null, 0, 0);
		Intent opened = shadowOf(results).getNextStartedActivity();
		assertEquals(RaceMainActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", ((Race) opened.getSerializableExtra("race")).getId());

		// back from the race, the result is still shown
		controller.pause().stop();
		// Idling after stop and after resume runs any posted lifecycle work, so the final count
		// shows the result was not dropped on return.
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, adapter.getCount());
	}

	@Test
	public void anEmptyQueryGivesAToast() {
		RacesSearchActivity search = Robolectric.buildActivity(RacesSearchActivity.class).setup().get();
		// Nothing is typed, so the button must refuse to open the results screen.
		search.findViewById(R.id.SearchButton).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		assertEquals("Write something to search for.", ShadowToast.getTextOfLatestToast());
	}
}
