/*
 * Holds app-wide constants: the server address, property keys for the registration id and app
 * version, preference names, request and result codes, and retry settings. It also holds one
 * shared Random and a check for a live network connection.
 */
package eu.welvilio.runloc.preferences;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.welvilio.runloc.content.Language;

import java.util.Random;

public class RunlocConstants {

    public static final String SERVER_URL = "http://api2.racing-app.example";

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String TAG = "RunlocConstants";
    public static final String EXTRA_MESSAGE = "message";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * This default is CASTELLANO, while RunlocPreferenceManager falls back to its own EUSKARA
     * constant when no language is stored.
     */
    public static final Language DEFAULT_LANGUAGE = Language.CASTELLANO;

    // Intent Codes
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final int RESULT_CLOSE_ONHOLD = 2;

    public static final String PREFERENCE_BUCKET = "runloc-prefs";
    public static final String PREFERENCE_NOTIFICATIONS = "dont_notify";
    /**
     * Same key string that RunlocPreferenceManager uses for its stored language.
     */
    public static final String PREFERENCE_LANGUAGE = "language";
    public static final int MAX_ATTEMPTS = 5;
    public static final int BACKOFF_MILLI_SECONDS = 2000;
    /**
     * A single Random shared by every caller instead of one created per use.
     */
    public static final Random random = new Random();

    /**
     * Check the network connection.
     * @param context current application context
     * @return true if has network connection
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check has to
        // come before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
