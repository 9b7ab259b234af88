/*
 * Checks RaceMainActivity for races taken from AppDriver's fixtures. Race "2" shows a splash
 * dialog that goes away after a delay, a timekeeper section with a logo loaded from the server,
 * and two buttons that open SearchActivity and LiveActivity. Race "1" shows neither the splash nor
 * the timekeeper. A timekeeper whose reply has no logo keeps the section hidden.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.live.LiveActivity;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaceHomeTest {

	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	@Test
	public void titleSplashTimekeeperAndTheTwoButtons() throws Exception {
		// The race reaches the activity only as the "race" extra, just as other screens pass it.
		Intent intent = new Intent().putExtra("race", AppDriver.race("2"));
		final RaceMainActivity home = Robolectric.buildActivity(RaceMainActivity.class, intent).setup().get();
		assertEquals("Kosta Lasterketa", home.getTitle().toString());

		// The splash is shown during setup, so it is already the latest dialog before any idling.
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash instanceof SplashDialog && splash.isShowing());
		assertEquals(160, ((BitmapDrawable) ((ImageView) splash.findViewById(R.id.splash_image)).getDrawable())
				.getBitmap().getWidth());
		// Two seconds of main looper time are enough for the splash to close itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertFalse(splash.isShowing());

		final ImageView logo = (ImageView) home.findViewById(R.id.timekeeper_logo);
		// The timekeeper section becomes visible only after its data arrives asynchronously, so
		// the logo is checked after this wait.
		waitFor(() -> home.findViewById(R.id.timekeeper).getVisibility() == View.VISIBLE);
		assertEquals(120, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		// The times button passes the same race on to SearchActivity, so the search there runs
		// against race "2".
		home.findViewById(R.id.denborak).performClick();
		Intent times = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), times.getComponent().getClassName());
		assertEquals("2", ((Race) times.getSerializableExtra("race")).getId());
		home.findViewById(R.id.live).performClick();
		assertEquals(LiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRaceWithoutSponsorOrTimekeeperShowsNeither() throws Exception {
		Intent intent = new Intent().putExtra("race", AppDriver.race("1"));
		RaceMainActivity home = Robolectric.buildActivity(RaceMainActivity.class, intent).setup().get();
		// Half a second of idling gives any splash time to appear before the check that none did.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowDialog.getLatestDialog() instanceof SplashDialog);
		assertEquals(View.GONE, home.findViewById(R.id.timekeeper).getVisibility());
	}

	@Test
	public void aTimekeeperWithoutALogoStaysHidden() throws Exception {
		Race race = AppDriver.race("2");
		// Changing the timekeeper on this copy affects only the intent built from it, not the
		// fixture later calls return.
		race.setTimekeeper("2");
		RaceMainActivity home = Robolectric.buildActivity(RaceMainActivity.class, new Intent().putExtra("race", race))
				.setup().get();
		// tasks run one at a time, so this one runs once the timekeeper's reply has been read
		CountDownLatch answered = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
		// Await blocks the test thread until the serial executor reaches the latch, and idling
		// afterwards then runs the main-thread step that decides the section's visibility.
		answered.await();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, home.findViewById(R.id.timekeeper).getVisibility());
	}
}
