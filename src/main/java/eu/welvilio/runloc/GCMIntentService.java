/*
 * Handles Google Cloud Messaging deliveries on an IntentService worker thread and turns messages
 * of type 0 into a status-bar notification that opens RacesActivity. Intents arrive from
 * GCMBroadcastReceiver holding a wake lock, which onHandleIntent releases with
 * completeWakefulIntent after processing. Send-error and deleted events are recognised but take no
 * action; only regular messages read the "type" and "body" extras.
 */
package eu.welvilio.runloc;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends IntentService {
	
	private static final String TAG = "GCMIntentService";
	
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	/**
	 * A fixed ID means each new-race notification replaces the previous one instead of stacking
	 * beside it.
	 */
	public static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super("GCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		/*
		 * Notas:
		 * 
		 * Atributos usados de 'intent.getExtras()':
		 * 	
		 * type			= tipo de mensaje
		 * body			= texto de la notificación
		 */
		
		Log.i(TAG, "Mezua kudeatzen!");
		Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    // The getMessageType() intent parameter must be the intent you received
	    // in your BroadcastReceiver.
	    String messageType = gcm.getMessageType(intent);

	    // Empty extras skip all processing, but the wake lock is still released below.
	    if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
	        /*
	         * Filtramos por el tipo de mensaje recibido; solo se trabaja con mensajes
	         * del tipo GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.
	         */
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            // Errores en el mensaje
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	        	// Se han borrado el resto de mensajes encolados para la app
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	        	// Recibo "normal" de una llamada
	        	/*
	        	 * Types:
	        	 * 
	        	 * 0 = New race
	        	 */
	        	int type = Integer.parseInt(extras.getString("type"));
	        	
	        	Log.i(TAG, "Message type is " + Integer.toString(type));
	        	
	        	// Only type 0 has a case; any other number is logged and then ignored.
	        	switch(type) {
	        	case 0:
	        		// Nueva carrera, mostrar notificación
	        		// Cargar strings
	            	String title = getString(R.string.NotificationNewRaceTitle);
	            	String message = extras.getString("body");
	            	// Mandar notificación
	        		sendNewRaceNotification(title, message);
	        	}
	        }
	    }

	    // Release the wake lock provided by the
	    // WakefulBroadcastReceiver.
	    GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	
	// Construir notificación
	private void sendNewRaceNotification(String title, String msg) {
	    mNotificationManager = (NotificationManager)
	            this.getSystemService(Context.NOTIFICATION_SERVICE);

	    // Request code 0 and flags 0 mean a tap on the notification starts RacesActivity.
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	            new Intent(this, RacesActivity.class), 0);

	    // The lights blink white, on for 500 ms and off for 1000 ms. BigTextStyle lets the
	    // expanded view show the whole body, and only the default vibration is used, with no
	    // default sound.
	    NotificationCompat.Builder mBuilder =
	            new NotificationCompat.Builder(this)
	    .setSmallIcon(R.drawable.ic_launcher)
	    .setContentTitle(title)
	    .setStyle(new NotificationCompat.BigTextStyle()
	    .bigText(msg))
	    .setLights(0xFFFFFFFF, 500, 1000)
	    .setContentText(msg)
	    .setDefaults(
	    	Notification.DEFAULT_VIBRATE
	    );

	    mBuilder.setContentIntent(contentIntent);
	    mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
