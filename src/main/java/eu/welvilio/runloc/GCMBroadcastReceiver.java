package eu.welvilio.runloc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM intent to GCMIntentService, holding a wake lock until the service releases it.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context, GCMIntentService.class);
		startWakefulService(context, intent.setComponent(service));
	}
}
