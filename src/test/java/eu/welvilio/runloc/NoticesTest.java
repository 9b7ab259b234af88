/*
 * Two checks of what reaches the user without opening the race list. A push message broadcast to
 * the app is passed to GCMIntentService, and handling it posts a notification whose tap opens
 * RacesActivity. UpdateActivity's button opens the app's store page.
 */
package eu.welvilio.runloc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The new-race push notice and the update prompt. */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	@Test
	public void newRaceMessageEndsInANotificationThatOpensTheRaceList() {
		Context app = RuntimeEnvironment.getApplication();
		// The message carries a type of "0" and a body; the test expects that body to become the
		// notification text unchanged.
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("type", "0").putExtra("body", "Kosta Lasterketa is open");
		app.sendBroadcast(message);
		// Idling delivers the broadcast; the receiver hands the message on to GCMIntentService as
		// a started service instead of posting the notification itself.
		shadowOf(Looper.getMainLooper()).idle();
		Intent handed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), handed.getComponent().getClassName());

		// Calling onHandleIntent directly runs the service's work on the test thread, so the
		// notification exists as soon as the call returns.
		Robolectric.buildIntentService(GCMIntentService.class, handed).create().get().onHandleIntent(handed);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the service's own NOTIFICATION_ID constant, so the
		// test follows that id if it changes.
		Notification notice = shadowOf(manager).getNotification(GCMIntentService.NOTIFICATION_ID);
		assertEquals("New race", shadowOf(notice).getContentTitle().toString());
		assertEquals("Kosta Lasterketa is open", shadowOf(notice).getContentText().toString());
		// The pending intent's saved intent shows which activity a tap on the notification would
		// open.
		Intent opens = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(RacesActivity.class.getName(), opens.getComponent().getClassName());
	}

	@Test
	public void updateButtonOpensTheStorePage() {
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		update.findViewById(R.id.update_button).performClick();
		Intent store = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store link is built from the application id in the details URL.
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=eu.welvilio.runloc"), store.getData());
	}
}
