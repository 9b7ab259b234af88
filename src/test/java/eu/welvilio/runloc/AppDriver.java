package eu.welvilio.runloc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.LinearLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import raceapi.RaceApiServer;

/** Runs the app against the race API stand-in, as a user would wait for each screen. */
public final class AppDriver {

	public static void startServer() throws Exception {
		RaceApiServer.start();
	}

	/** The race with that id, as the app's race list loads it. */
	public static Race race(String id) {
		for (Race race : new RacesLoader(RuntimeEnvironment.getApplication()).loadInBackground()) {
			if (race.getId().equals(id)) {
				return race;
			}
		}
		throw new AssertionError("no race " + id);
	}

	/** The race's runner found by that name, as the app's runner search loads it. */
	public static Participant runner(Race race, String name) {
		return new ParticipantsLoader(RuntimeEnvironment.getApplication(), race, name).loadInBackground().get(0);
	}

	/** Opens the runner's times, as a tap in the runner search does, and waits for them. */
	public static ParticipantDetailActivity runnerDetail(Race race, String name) throws Exception {
		Intent intent = new Intent().putExtra("race", race).putExtra("participant", runner(race, name));
		final ParticipantDetailActivity detail = Robolectric.buildActivity(ParticipantDetailActivity.class, intent)
				.setup().get();
		waitFor(() -> ((LinearLayout) detail.findViewById(R.id.checkpoints)).getChildCount() > 0);
		return detail;
	}

	/**
	 * Taps the screen's share item with no app that takes image/jpeg shares, then installs one, as a
	 * device has, taps it again and gives the share intent offered to that app in the chooser.
	 */
	public static Intent shareFromMenu(Activity activity) throws Exception {
		shadowOf(activity).clickMenuItem(R.id.share);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		ComponentName app = new ComponentName("com.example.photos", "com.example.photos.ShareActivity");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter jpegs = new IntentFilter(Intent.ACTION_SEND);
		jpegs.addCategory(Intent.CATEGORY_DEFAULT);
		jpegs.addDataType("image/jpeg");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, jpegs);

		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.example.photos", share.getPackage());
		return share;
	}

	/** What the maps stand-in has logged so far, one line a step. */
	public static List<String> mapLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Whether a line of the map's log starts with the text. */
	public static boolean mapShows(String start) {
		for (String line : mapLog()) {
			if (line.startsWith(start)) {
				return true;
			}
		}
		return false;
	}

	/** Lets the main thread run until the condition holds; fails after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
