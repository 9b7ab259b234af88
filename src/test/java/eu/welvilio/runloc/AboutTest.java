/*
 * Robolectric tests of the about screen and the first-start language dialog against the local race
 * API. about() reaches AboutActivity through the races screen's menu, and pick() clicks an item of
 * the newest alert dialog after running the main looper. The tests expect the dialog only when no
 * language is stored, a chosen language to retitle this screen and change the server's next
 * answer, the contact screen and four links to start view intents, and the notification toggle to
 * stay or flip back by the server's answer, waiting on the activity's log lines.
 */
package eu.welvilio.runloc;

import static eu.welvilio.runloc.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.ToggleButton;

import eu.welvilio.runloc.content.Language;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The language choice, contact and links, and race notifications on and off. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	/**
	 * Runs once, before the first test of the class.
	 */
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.startServer();
	}

	private static AboutActivity about() {
		// setup takes the activity through create, start and resume.
		RacesActivity races = Robolectric.buildActivity(RacesActivity.class).setup().get();
		shadowOf(races).clickMenuItem(R.id.about);
		// The menu click only records the intent; it is then built into a real activity.
		Intent about = shadowOf(races).getNextStartedActivity();
		return Robolectric.buildActivity(AboutActivity.class, about).setup().get();
	}

	/** Picks the language at that position of the open language dialog. */
	private static void pick(int position) {
		// The dialog is shown through a fragment transaction, so the looper must run before the
		// newest dialog is there to click.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
	}

	@Test
	public void firstStartAsksForTheLanguageAndLaterStartsDoNot() {
		Context app = Robolectric.buildActivity(RacesActivity.class).setup().get().getApplicationContext();
		// The assertion ties position 4 to ENGLISH.
		pick(4);
		assertEquals(Language.ENGLISH, RunlocPreferenceManager.getLanguage(app));

		// Clears the remembered dialog, so the check below sees only what the second start shows.
		ShadowDialog.reset();
		Robolectric.buildActivity(RacesActivity.class).setup();
		// Lets any pending dialog transaction run before checking that none appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void chosenLanguageIsStoredShownAndSentWithTheNextRequest() throws Exception {
		// A stored language keeps the races screen from showing its dialog and fixes the button's
		// starting text.
		RunlocPreferenceManager.setLanguage(RuntimeEnvironment.getApplication(), Language.ENGLISH);
		AboutActivity about = about();
		assertEquals("English", text(about, R.id.languageButton));

		about.findViewById(R.id.languageButton).performClick();
		// The assertion ties position 1 to CASTELLANO.
		pick(1);
		assertEquals(Language.CASTELLANO, RunlocPreferenceManager.getLanguage(about));
		assertEquals("Castellano", text(about, R.id.languageButton));
		// The same activity instance is checked, so its title and labels changed without the
		// screen being rebuilt.
		assertEquals("Acerca de", about.getTitle().toString());
		assertEquals("Avisarme de nuevas carreras", text(about, R.id.notifikazioakText));
		assertEquals("Añade tu carrera", text(about, R.id.contactButton));

		// A runner detail of race 2 loaded after the change gets its warning in Spanish, showing
		// the language goes with the request.
		assertEquals("Viento fuerte en la costa", text(AppDriver.runnerDetail(AppDriver.race("2"), "Ane"), R.id.warning));
	}

	@Test
	public void contactTextsAndEachLinkOpensItsIntent() {
		AboutActivity about = about();
		about.findViewById(R.id.contactButton).performClick();
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class,
				shadowOf(about).getNextStartedActivity()).setup().get();
		assertEquals("Phone: 000 000 000", text(contact, R.id.textView1));
		assertEquals("info@company.example", text(contact, R.id.textView3));

		// The two arrays pair by index; getNextStartedActivity consumes each intent, so every pass
		// checks only the one its own click started.
		int[] links = {R.id.webLink, R.id.companyTwitterLink, R.id.appTwitterLink, R.id.emailLink};
		String[] uris = {"http://company.example", "http://twitter.com/company_example",
				"http://twitter.com/app_example", "mailto:info@company.example"};
		for (int i = 0; i < links.length; i++) {
			about.findViewById(links[i]).performClick();
			Intent view = shadowOf(about).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(uris[i], view.getDataString());
		}
	}

	/** Taps the toggle with this device id and waits for the server's answer to be handled. */
	private static ToggleButton toggle(AboutActivity about, String deviceId) throws Exception {
		// The request takes its device id from this setting, so an empty or malformed id can be
		// tried.
		Settings.Secure.putString(about.getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		ToggleButton toggle = (ToggleButton) about.findViewById(R.id.notifikazioakToggle);
		// Counted before the click, so the wait is for a new answer and not an earlier one.
		final int answers = answers();
		toggle.performClick();
		waitFor(() -> answers() > answers);
		// A further 300 ms lets the work that follows the logged answer, such as flipping the
		// toggle and writing the preference, finish.
		final long settled = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > settled);
		return toggle;
	}

	private static int answers() {
		int answers = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AboutActivity")) {
			// One "Notification result" line under the activity's tag is logged per handled server
			// answer.
			answers += item.msg.startsWith("Notification result") ? 1 : 0;
		}
		return answers;
	}

	@Test
	public void theServersOkKeepsTheChoiceAndARefusalOrFailureFlipsTheToggleBack() throws Exception {
		AboutActivity about = about();
		// The preferences file the activity writes the choice to.
		SharedPreferences prefs = about.getSharedPreferences("runloc-prefs", Activity.MODE_PRIVATE);
		// From off, the first tap turns notifications on and stores "0"; the second turns them off
		// and stores "1".
		assertTrue(toggle(about, "device-1").isChecked());
		assertEquals("0", prefs.getString("dont_notify", ""));
		assertFalse(toggle(about, "device-1").isChecked());
		assertEquals("1", prefs.getString("dont_notify", ""));

		// no device id: refused, and the stored choice goes back with the toggle
		assertFalse(toggle(about, "").isChecked());
		// The toggle was off before this tap, so the flip back leaves it off and the stored "1"
		// unchanged.
		assertEquals("1", prefs.getString("dont_notify", ""));
		// a malformed device id: the request fails
		assertFalse(toggle(about, "%zz").isChecked());
		// The failed request leaves both the toggle and the stored choice where they were.
		assertEquals("1", prefs.getString("dont_notify", ""));
	}

	private static String text(Activity activity, int id) {
		// Works for any TextView, including the buttons and the toggle read in these tests.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
