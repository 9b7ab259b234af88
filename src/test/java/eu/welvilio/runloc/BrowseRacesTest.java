/*
 * Robolectric tests that open RacesActivity against the server AppDriver starts once for the
 * class, then read its list through the adapter. They check the order of rows, which are headers
 * and which are races, and that tapping a past race opens RaceMainActivity with that race passed
 * as a serialized extra. They also check that the list keeps its rows after the activity is
 * stopped and brought back.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.row.RowType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BrowseRacesTest {

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before any test in the class; every list in these tests is filled from this
		// server, so without it the wait for rows would never end.
		AppDriver.startServer();
	}

	@Test
	public void comingRaceHighlightedThenComingAndPastUnderHeaders() throws Exception {
		ActivityController<RacesActivity> controller = Robolectric.buildActivity(RacesActivity.class).setup();
		RacesActivity activity = controller.get();
		// The list is found as the first child of the content root instead of by id, so a layout
		// that wraps the list in another view would break this cast.
		final ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		final ListAdapter adapter = list.getAdapter();
		// The adapter fills asynchronously from the server, so the count is polled before any row
		// is checked.
		waitFor(() -> adapter.getCount() > 0);

		// Six rows: the highlight, a header, two coming races, a header and one past race. The
		// highlighted race also appears again under the coming header.
		assertEquals(6, adapter.getCount());
		assertEquals(RowType.HIGHLIGHT.ordinal(), adapter.getItemViewType(0));
		assertEquals("Kosta Lasterketa", ((Race) adapter.getItem(0)).getName());
		// Header rows have no item, so getItem gives null and getView gives a plain TextView
		// holding the header text.
		assertNull(adapter.getItem(1));
		assertEquals("Coming races", text(adapter.getView(1, null, list)));
		assertEquals("Kosta Lasterketa", ((Race) adapter.getItem(2)).getName());
		assertEquals("Mendi Maratoia", ((Race) adapter.getItem(3)).getName());
		assertEquals("Past races", text(adapter.getView(4, null, list)));
		assertEquals("Herri Lasterketa", ((Race) adapter.getItem(5)).getName());

		// The highlight photo arrives asynchronously; the wait ends only once a decoded bitmap of
		// the expected width is set.
		final ImageView photo = (ImageView) adapter.getView(0, null, list).findViewById(R.id.highlight_photo);
		waitFor(() -> photo.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 96);

		// Position 5 is the only past race, so the started intent must carry race "1" with isPast
		// true.
		list.performItemClick(null, 5, 5);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(RaceMainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1", ((Race) started.getSerializableExtra("race")).getId());
		assertTrue(((Race) started.getSerializableExtra("race")).isPast());

		// back from the race, the list still shows the races
		controller.pause().stop();
		// Idling after stop and again after resume runs any callbacks posted by those lifecycle
		// steps, so the final count reflects the state after the return.
		shadowOf(Looper.getMainLooper()).idle();
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, adapter.getCount());
	}

	/**
	 * Only header rows may be passed here, since only they are bare TextViews.
	 */
	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
