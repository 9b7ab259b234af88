/*
 * Runs the about screen. It shows the stored language on a button that opens
 * LanguageDialogFragment, opens ContactActivity, launches web, social and mail links through view
 * intents, and lets the user switch race notifications on or off. The notification choice is kept
 * under the "dont_notify" key in the "runloc-prefs" preferences: "0" shows the toggle checked, and
 * any other value, including a missing key, shows it unchecked. A toggle tap writes that key at
 * once. NotificationsAPI then posts the device's Android ID to an enable or disable endpoint off
 * the UI thread, and its result either stores the code again or flips the toggle back and stores
 * the code that matches it.
 */
package eu.welvilio.runloc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.welvilio.runloc.content.Language;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Implements LanguageOptionsListener because LanguageDialogFragment casts its host activity to
 * that interface when attached and hands the chosen language back through it.
 */
public class AboutActivity extends SherlockFragmentActivity implements LanguageDialogFragment.LanguageOptionsListener {
	
	private static final String TAG = "AboutActivity";
	// Button objects
	private Button mLanguageButton;
	private Button mContactButton;
	private ToggleButton mNotificationToggleButton;
	private TextView mNotificationToggleText;
	// Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // Analytics
	    mGaInstance = GoogleAnalytics.getInstance(this);
	    mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
	    // sendView records one screen view each time the activity is created, which includes
	    // re-creation after a configuration change.
	    mGaTracker.sendView("Android - About");
	    
	    setContentView(R.layout.about);
	    // Cambiar title
	    setTitle(R.string.about_main);
	    getSupportActionBar().setDisplayShowHomeEnabled(true);
	    // The up arrow shown here is handled in onOptionsItemSelected through android.R.id.home.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // Cargar objetos
	    mLanguageButton = (Button) findViewById(R.id.languageButton);
	    // The label comes from the stored language, so it matches whatever onLanguageSelected last
	    // saved.
	    mLanguageButton.setText(RunlocPreferenceManager.getLanguage(getApplicationContext()).getName());
	    mContactButton = (Button) findViewById(R.id.contactButton);
	    mContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent contactIntent = new Intent(getApplicationContext(), ContactActivity.class);
				startActivity(contactIntent);
			}
	    });
	    
	    // Toggle para notifikazioak
	    mNotificationToggleText = (TextView) findViewById(R.id.notifikazioakText);
	    mNotificationToggleText.setText(R.string.NotificationSettingsEnabled);
	    mNotificationToggleButton = (ToggleButton)findViewById(R.id.notifikazioakToggle);
	    
	    // Notifikazioak gaituta? Kontsultatu SharedPreferences-en
	    SharedPreferences prefs = getSharedPreferences(
	    	      "runloc-prefs", Context.MODE_PRIVATE);
	    // The empty default means a flag that was never set reads as notifications off.
	    String notify = prefs.getString("dont_notify", "");
	    
	    Log.i(TAG, "Checking notification setting, currently is: '" + notify + "'");
	    
	    // compareTo returns 0 only for the exact string "0", so "1" or "" leave the toggle
	    // unchecked.
	    if (notify.compareTo("0") == 0)
	    	mNotificationToggleButton.setChecked(true);
	    else
	    	mNotificationToggleButton.setChecked(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
	    	// Cerrar pantalla
	    	finish();
	    	break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Takes a View so it can serve as a click callback; TAG doubles as the fragment's tag in the
	 * manager.
	 */
	public void showLanguageDialog(View v) {
		LanguageDialogFragment languageDialog = new LanguageDialogFragment();
		languageDialog.show(getSupportFragmentManager(), TAG);
	}
	
	// LanguageOptionsListener implementation
	@Override
	public void onLanguageSelected(Language l) {
		// Cambiar en settings
		RunlocPreferenceManager.setLanguage(getApplicationContext(), l);
		// Cambiar lenguage en el botón
		mLanguageButton.setText(l.getName());
		// Notification status in buttons
	    mNotificationToggleText.setText(R.string.NotificationSettingsEnabled);
		// Contact button
		mContactButton.setText(R.string.runloc_contact_race);
		// Cambiar title
	    setTitle(R.string.about_main);
	}
	
	// Callback on Twitter link
	public void welvilioTwitterClicked(View v) {
		// Each link handler fires a VIEW intent and the system picks an app for the http or mailto
		// scheme; startActivity throws ActivityNotFoundException when no app can handle it.
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/company_example")));
	}
	
	public void runlocTwitterClicked(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/app_example")));
	}
	
	public void welvilioWebClicked(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://company.example")));
	}
	
	public void welvilioEmailClicked(View v) {
		startActivity(new Intent("android.intent.action.VIEW", Uri.parse("mailto:info@company.example")));
	}
	
	public void notificationToggled(View v) {
		// The cast requires the clicked view to be the ToggleButton, whose checked state already
		// reflects the tap.
		boolean checked = ((ToggleButton) v).isChecked();
		SharedPreferences prefs = getSharedPreferences(
	    	      "runloc-prefs", Context.MODE_PRIVATE);
    	SharedPreferences.Editor edit = prefs.edit();
    	// The Android ID is what the server receives as the "udid" value.
    	String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    	// Habilitar / Deshabilitar?
		if (checked) {
			Log.i(TAG, "Enabling notifications");
			// Written before the request, so the preference matches the toggle while the request
			// is pending; onPostExecute writes the same value again on success, or the old one back
			// on failure.
			edit.putString("dont_notify", "0");
			edit.commit();
			// Mandar peticion API2
			new NotificationsAPI().execute("enable_notify", device_id, "0");
		} else {
			Log.i(TAG, "Disabling notifications");
			edit.putString("dont_notify", "1");
			edit.commit();
			// Mandar peticion API2
			new NotificationsAPI().execute("disable_notify", device_id, "1");
		}
	}
	
	// Notifikazioen API
	private class NotificationsAPI extends AsyncTask<String, Integer, String> {
		
		/**
		 * Set on the background thread in doInBackground and read later in onPostExecute on the UI
		 * thread.
		 */
		private String expected_code;
		
		@Override
	    protected String doInBackground(String... params) {
	    	try {
	    		
	    		String action = params[0];
	    		String api = "/gcm/" + action + ".json";
	    		
	    		Map<String, String> values = new HashMap<String, String>();
	    		// params[2] is "0" for enable and "1" for disable, as passed by
	    		// notificationToggled.
	    		expected_code = params[2];
	    		values.put("udid", params[1]);
	    		
	    		String output = post("http://api.service.example" + api, values);

	    		Log.i(TAG, "Notification result: " + output);
	        	// Devolver resultado
	    		return output;
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	// Any failure becomes an empty string, which onPostExecute cannot parse, so it
	        	// ends in the branch that reverts the toggle.
	        	return "";
	        }
	    }

		@Override
	    protected void onProgressUpdate(Integer... progress) {
	        // Nada por el momento...
	    }

		@Override
	    protected void onPostExecute(String result) {
	    	// Controlar que ha finalizado correctamente
	    	try {
	    		
	    		// An empty or non-JSON result makes this constructor throw, which the catch below
	    		// treats like a refusal.
	    		JSONObject obj = new JSONObject(result);
	    		
	    		// A missing "status" key also throws from getString and reaches the same catch.
	    		if (obj.getString("status").compareTo("ok") == 0) {
	    			// Guardar en el SharedPreference
	    			SharedPreferences prefs = getSharedPreferences(
	    			    	      "runloc-prefs", Context.MODE_PRIVATE);
	    			SharedPreferences.Editor edit = prefs.edit();
	    			edit.putString("dont_notify", expected_code);
    				edit.commit();
    				Log.i(TAG, "Notification flag update correctly");
	    			
	    		} else {
	    			// Devolver toggle al estado anterior
	    			mNotificationToggleButton.setChecked(!mNotificationToggleButton.isChecked());
	    			// and the stored code with it
	    			getSharedPreferences("runloc-prefs", Context.MODE_PRIVATE).edit().putString(
	    					"dont_notify", mNotificationToggleButton.isChecked() ? "0" : "1").commit();
	    			Log.w(TAG, "Error when updating notification flag, data was: '" + result + "'");
	    		}
	    	} catch(Exception e) {
	    		// Devolver toggle al estado anterior
    			mNotificationToggleButton.setChecked(!mNotificationToggleButton.isChecked());
    			getSharedPreferences("runloc-prefs", Context.MODE_PRIVATE).edit().putString(
    					"dont_notify", mNotificationToggleButton.isChecked() ? "0" : "1").commit();
	    		Log.e(TAG, "onPostExecute data error");
	    	}
	    }
		
		// Metodo para peticion POST
		private String post(String endpoint, Map<String,String> params) {
	        URL url;
	        
	        try {

	            Log.i(TAG, endpoint);
	            url = new URL(endpoint);

	        } catch (MalformedURLException e) {
	            // This unchecked exception leaves post and is caught by the catch in
	            // doInBackground, which returns "".
	            throw new IllegalArgumentException("invalid url: " + endpoint);
	        }

	        StringBuilder bodyBuilder = new StringBuilder();
	        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
	        
	        // Construir parametro
	        while (iterator.hasNext()) {
	            Map.Entry<String, String> param = iterator.next();
	            
	            // Builds key=value pairs, adding '&' only when another entry follows; the single
	            // "udid" entry gives a body like "udid=abc".
	            bodyBuilder.append(param.getKey()).append('=').append(param.getValue());
	            
	            if (iterator.hasNext()) {
	                bodyBuilder.append('&');
	            }
	        }

	        String body = bodyBuilder.toString();

	        Log.i(TAG, "Posting '" + body + "' to " + url);

	        // String.getBytes uses the platform default charset, which is UTF-8 on Android.
	        byte[] bytes = body.getBytes();

	        HttpURLConnection conn = null;

	        try {

	        	// Abrir la conexion
	            conn = (HttpURLConnection) url.openConnection();

	            // Output must be enabled before getOutputStream can send the request body.
	            conn.setDoOutput(true);

	            conn.setUseCaches(false);

	            conn.setRequestMethod("POST");
	            
	            // Setear timeout de lectura: 10s
	            conn.setReadTimeout( 10000 /*milliseconds*/ );

	            // Enviar datos
	            OutputStream out = conn.getOutputStream();

	            out.write(bytes);

	            out.close();


	            // Reading the response code waits for the server's reply to the body written
	            // above.
	            int status = conn.getResponseCode();

	            // Only 200 counts as success; any other status, other 2xx codes included, becomes
	            // an IOException caught below that returns "".
	            if (status == 200) {

	                InputStream in = new BufferedInputStream(conn.getInputStream());

	                // Leer datos y transformarlos en un string
	                StringWriter writer = new StringWriter();
	                // The response body is decoded as UTF-8 into the string that doInBackground
	                // returns.
	                IOUtils.copy(in, writer, "UTF-8");

	                Log.i(TAG, "Post executed");

	                return writer.toString();
	            } else {

	                throw new IOException("Post failed with error code " + status);
	            }

	        } catch(Exception e) {
	        	Log.e(TAG, "POSTak fallatu du: " + e.getMessage());
	        	return "";
	        } finally {
	             // Runs on every path, including the early returns, so the connection is released
	             // whether the post succeeded or failed.
	             if(conn != null) {
	                conn.disconnect(); 
	             }
	        }
	    }
	}
}
