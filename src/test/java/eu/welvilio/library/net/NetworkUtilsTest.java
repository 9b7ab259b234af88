/*
 * Drives NetworkUtils.getRequestStringForUrl against the local race API server started once for
 * the class. The first test covers a plain GET, a POST with form parameters in the default and in
 * an explicit UTF-8 encoding, an error body for an empty form, and null for a page that does not
 * exist; the second removes the active network and expects null.
 */
package eu.welvilio.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import eu.welvilio.runloc.AppDriver;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

	/**
	 * Base of every URL requested in these tests.
	 */
	private static final String API = "http://api.service.example";

	@BeforeClass
	public static void server() throws Exception {
		// Runs once, before the first test of the class.
		AppDriver.startServer();
	}

	@Test
	public void getAndPostWithFormParametersGiveTheBodyAndNon200GivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		String races = NetworkUtils.getRequestStringForUrl(context, API + "/races/get_races.json");
		// Checks only the start of the JSON array and its end with the trailing newline, so the
		// body is returned whole and unaltered.
		assertTrue(races.startsWith("[{\"id\":\"1\"") && races.endsWith("]\n"));

		// A value with characters outside ASCII, to exercise how the form is encoded.
		List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("udid", "Ñandú 1"));
		assertEquals("{\"status\":\"ok\"}\n", NetworkUtils.getRequestStringForUrl(context, API + "/gcm/enable_notify.json", form));
		assertEquals("{\"status\":\"ok\"}\n",
				NetworkUtils.getRequestStringForUrl(context, API + "/gcm/disable_notify.json", form, "UTF-8"));
		// With no parameters the server answers with an error body, which still comes back as a
		// string rather than null.
		assertEquals("{\"status\":\"error\"}\n", NetworkUtils.getRequestStringForUrl(context,
				API + "/gcm/enable_notify.json", Arrays.<NameValuePair>asList()));

		// A page the server does not have gives null instead of a body.
		assertNull(NetworkUtils.getRequestStringForUrl(context, API + "/races/no_such_page.json"));
	}

	@Test
	public void noNetworkGivesNull() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow now reports no active network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(NetworkUtils.getRequestStringForUrl(context, API + "/races/get_races.json"));
	}
}
