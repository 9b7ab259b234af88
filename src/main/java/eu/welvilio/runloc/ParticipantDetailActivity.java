/*
 * Shows one runner's result: name, bib number, total time and a row for each checkpoint with its
 * time. onCreate reads the race and participant from the intent, wires the map button and starts
 * DetalleaAPI when the network is available. DetalleaAPI fetches the runner's JSON in the
 * background and hands a ParticipantData to the UI thread. There, any warning is shown, the
 * checkpoints are stored on mRunner and drawResults fills the views. The map button passes the
 * same race and runner to MapaFragmentActivity. The share menu item saves a screenshot and offers
 * it to every app that accepts JPEG images.
 */
package eu.welvilio.runloc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.content.RunnerCheckpoint;
import eu.welvilio.runloc.preferences.RunlocConstants;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;
import eu.welvilio.runloc.utils.FileUtils;
import eu.welvilio.runloc.utils.Screenshot;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity para mostrar los datos del participante (check points y tiempo final en ellos).
 *
 */

public class ParticipantDetailActivity extends SherlockFragmentActivity {
	
	private static final String TAG = ParticipantDetailActivity.class.getSimpleName();
	
	private Race mRace;
	private Participant mRunner;
	
    private Button mMapaButton;
    private MainOnClickListener mMainOnClickListener;
    
    private TextView mWarningMessage;
    private TextView mKorriName;
    private TextView mKorriDortsala;
    private TextView mKorriTotala;
    private LinearLayout mKontrolZerrenda;
    
    private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setContentView(R.layout.participant_detail);
    	
        // Race information passed from previous activities.
        mRace =  (Race) getIntent().getSerializableExtra("race");
        // Both extras are used right away for analytics and the title, so they must be present.
        mRunner = (Participant) getIntent().getSerializableExtra("participant");
        
        mMainOnClickListener = new MainOnClickListener();
        
        // Send to analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");
        mGaTracker.sendView("Android - " + mRace.getName() + " - " + mRunner.getName());
        
        // Set the title
        setTitle(mRace.getName());
        
        mKorriName = (TextView) findViewById(R.id.korrikalaria_name);
        mKorriDortsala = (TextView) findViewById(R.id.korrikalaria_dortsala);
        mKorriTotala = (TextView) findViewById(R.id.total_time_label);
        mKontrolZerrenda = (LinearLayout) findViewById(R.id.checkpoints);
        mWarningMessage = (TextView) findViewById(R.id.warning);
        
        mMapaButton = (Button) findViewById(R.id.mapa_button);
        mMapaButton.setOnClickListener(mMainOnClickListener);
        
        // Offline, only the dialog appears; the views keep their layout defaults and the
        // checkpoint list stays empty.
        if (!RunlocConstants.isNetworkAvailable(this)) {
    		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
    		dlgAlert.setMessage(getString(R.string.ConnectionErrorMsg));
    		dlgAlert.setTitle(getString(R.string.ConnectionErrorTitle));
    		dlgAlert.setCancelable(true);
    		dlgAlert.setPositiveButton(R.string.ConnectionErrorButton,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, 
    						int which) {}
    			});
    		dlgAlert.create().show();
        } 
        else {
	        new DetalleaAPI().execute("");
        }
        
     }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {    	
		// Inflate the menu; this adds items to the action bar if it is present.
    	getSupportMenuInflater().inflate(R.menu.partaidea, menu); 
		return super.onCreateOptionsMenu(menu);
	}
    
    /**
     * Método para decidir la acción que se muestra dependiendo del botón que se pulse.
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Returning true marks the share item as handled; every other item goes to the superclass.
    	boolean retValue = true;
		switch (item.getItemId()) {
			case R.id.share:
				shareScreenshot();
				break;
			default:
				retValue =  super.onOptionsItemSelected(item);
		}
		return retValue;
	}

    private void shareScreenshot(){
		// The capture covers the whole window from the content view's root, not just the result
		// list.
		Bitmap screenshotBitmap = Screenshot.createScreenshot(this, findViewById(android.R.id.content).getRootView());
		Bitmap watermarkBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.runloc14_app);
				
		// saveScreenshot receives the screenshot and the app icon as a watermark. A null path
		// means saving failed, and the user only sees a toast.
		String filePath = FileUtils.saveScreenshot(screenshotBitmap, watermarkBitmap);
		if (filePath == null) {
			Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
		}
		else {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/jpeg");
			
			// Each targeted intent already names its package, so the chooser lists exactly the
			// apps found.
			List<Intent> targetedShareIntents = getTargetedShareIntents(sendIntent, filePath);
			
			// With no app that takes images the chooser gets the plain send intent and says so.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? sendIntent
					: targetedShareIntents.remove(0), getString(R.string.share_app));
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
			startActivity(chooserIntent);
		}
   	 }

   	 /**
   	  * Builds one ACTION_SEND for each activity that can handle the given intent. Each carries the
   	  * runner's share text and a file URI for the screenshot, and is pinned to that activity's
   	  * package. If nothing matches, the list comes back empty.
   	  */
   	 public List<Intent> getTargetedShareIntents(Intent intent, String screenShotPath){
   		 List<Intent> targetedShareIntents = new ArrayList<Intent>();
   		 List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
   		 if(!resInfo.isEmpty()){
   			 for(ResolveInfo info : resInfo){
   				 Intent targetedShare = new Intent(Intent.ACTION_SEND);
   				 targetedShare.setType("image/jpeg");
   				 targetedShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message_runner, mRunner.getName()));
   				 targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(screenShotPath)));
   				 targetedShare.setPackage(info.activityInfo.packageName);
   				 targetedShareIntents.add(targetedShare);
   			 }
   		 }
   		 return targetedShareIntents;
   	 }

    
    public void drawResults() {
    	
    	// An empty list covers both a runner with no checkpoints and a failed fetch or parse,
    	// since DetalleaAPI returns empty lists on any exception. The dialog is shown, but the
    	// name, bib and total time are still filled in.
    	if (mRunner.getCheckpoints().size() == 0) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
    		dlgAlert.setMessage(getString(R.string.ServerErrorMsg));
    		dlgAlert.setTitle(getString(R.string.ServerErrorTitle));
    		dlgAlert.setCancelable(true);
    		dlgAlert.setPositiveButton(R.string.ServerErrorButton,
    			new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, 
    						int which) {}
    			});
    		dlgAlert.create().show();
    	}
        	
    	mKorriName.setText(mRunner.getName());
		mKorriDortsala.setText(getString(R.string.dorsal, mRunner.getDortsala()));
    	mKorriTotala.setText(mRunner.getTotalTimeString());
    
        
        // Rows are appended to the container, not replacing existing ones, so this relies on
        // drawResults running once per activity.
        for (int i = 0; i < mRunner.getCheckpoints().size(); i++) {
        	View view = getLayoutInflater().inflate(R.layout.checkpoint_item, null);
        	TextView chk_name = (TextView) view.findViewById(R.id.checkpointName);
        	chk_name.setText(mRunner.getCheckpoints().get(i).getName());
        	TextView chk_denb = (TextView) view.findViewById(R.id.checkpointTime);
        	chk_denb.setText(mRunner.getCheckpoints().get(i).getTime_string());
        	mKontrolZerrenda.addView(view);
        }
    }
    
    
    
    /**
     * Only the map button starts anything; clicks from any other view leave intent null and are
     * ignored.
     */
    class MainOnClickListener implements View.OnClickListener 
    {        
        public void onClick(View v)  {
        	

        	Intent intent = null; 
        	switch(v.getId()){
        		case R.id.mapa_button:
	            	// The runner is serialized into the intent when the button is pressed, so the
	            	// map only gets checkpoints if DetalleaAPI has already stored them on mRunner.
	            	intent = new Intent(getApplicationContext(), MapaFragmentActivity.class);
	            	intent.putExtra("race", mRace);
	            	intent.putExtra("participant", mRunner);                
	            	break;
        	}
        	if (intent != null) {
        		startActivity(intent);
        	}
        }
    }
    
    /**
     * Clase interna para obtener los datos del participante elegido.
     * 
     */
    private class DetalleaAPI extends AsyncTask<String, Integer, ParticipantData> {
    	
    	// TODO: if we use the HTTP manager we should get a JSONObject directly.
    	@Override
	    protected ParticipantData doInBackground(String... urls) {
		       	
	       	// Fetches the runner's JSON and turns it into a ParticipantData. Any exception,
	       	// whether network, JSON or number parsing, replaces everything with an empty result
	       	// instead of letting the task fail.
	       	ParticipantData participantData;
	       	
	       	try {
		       	// Create the URL and get the Participant's detail.
	        	List<RunnerCheckpoint> chks = new ArrayList<RunnerCheckpoint>(); 
	
	        	// The request path is the runner id followed by the language's ISO key; for
	        	// example, id 1234 with key "es" ends in "/get_runner_data/1234/es.json".
	        	String  url = "http://api2.racetiming.example/races/get_runner_data/"+mRunner.getId()+"/"+RunlocPreferenceManager.getLanguage(getApplicationContext()).getIsoKey()+".json";
	        	String result  = NetworkUtils.getRequestStringForUrl(getApplicationContext(), url);
	        	
	            participantData = new ParticipantData();
	           	// Look for possible warning.
	           	try {
	           		// The warning is read from the first array element. If the key is missing, or
	           		// the result is not a JSON array, the JSONException leaves warning null and
	           		// parsing goes on.
	           		participantData.warning = new JSONArray(result).getJSONObject(0).getString("warning");
	           	} catch (JSONException e ) {
	           		// No warning is present.
	           		participantData.warning = null;
	           	}
	            	           
	            // Create Runner array from JSON parsed data
	            JSONArray data = new JSONArray(result);
	            // Why array? only one element.
	            JSONObject jsonRunner = data.getJSONObject(0);        	
	            
	            // Creamos el array de checkpoints
	            JSONArray checkpoints = jsonRunner.getJSONArray("checkpoints");
	
	            
         	   	// Latitude and longitude arrive as strings and are converted with Double.valueOf.
         	   	// One bad value throws, and the outer catch then drops every checkpoint, not only
         	   	// that one.
         	   	for (int i = 0 ; i < checkpoints.length() ; i++){
         	   		JSONObject chkpnt = checkpoints.getJSONObject(i); // chkpnt contiene el Objeto JSON relativo a este Checkpoint
         	   		RunnerCheckpoint c = new RunnerCheckpoint( chkpnt.getString("name"), 
         	   				chkpnt.getString("slug"), 
         	   				chkpnt.getString("time_string"), 
         	   				chkpnt.getString("time_seconds"), 
         	   				Double.valueOf(chkpnt.getString("lat")), 
         	   				Double.valueOf(chkpnt.getString("lng")));

         	   		chks.add(c);
         	   	}
            
         	   	participantData.checkpoints = chks;
         	   
	       	} catch (Exception e) {
	       		// It will return empty lists.
	       		participantData = new ParticipantData();
	       		// The fallback always has a non-null list and a null warning, so onPostExecute can
	       		// use both fields without null checks on the list.
	       		participantData.checkpoints = new ArrayList<RunnerCheckpoint>();
	       	}
         	
         	return participantData;
	    }   
    
	    protected void onPostExecute(ParticipantData participantData) {
	        
	    	// Must run on the UI thread because it changes view visibility; the warning view is
	    	// hidden when no warning came back.
	    	checkWarning(participantData.warning);
	    	
	    	// Storing the checkpoints on mRunner lets the map screen, opened later with mRunner,
	    	// draw checkpoint markers.
	    	mRunner.setCheckpoints(participantData.checkpoints);
	    	drawResults();
	    	
	    	
	    } 
	    
	    private void checkWarning(String warningMessage) {
	    	if (warningMessage != null) {
	    		mWarningMessage.setText(warningMessage);
	    		mWarningMessage.setVisibility(View.VISIBLE);
	    	}
	    	else {
	    		mWarningMessage.setVisibility(View.GONE);
	    	}   	
	    }
	    	    
    }
    
    
    /**
     * Carries the warning and checkpoint list from the background thread to onPostExecute. A null
     * warning means none was found.
     */
    class ParticipantData {
    	public String warning;
    	public List<RunnerCheckpoint> checkpoints;
    }
}
