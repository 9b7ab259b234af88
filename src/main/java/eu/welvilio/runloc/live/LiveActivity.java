/*
 * Shows a race map in which followed participants move as live markers, once a race's historic
 * estimation data and route have been loaded. onCreate starts two background tasks when the
 * network is up: HistoricDataTask loads the estimation data and enables the add-runner button, and
 * ParsingTask downloads and parses the route KML, draws the route and sets mapIsReady. Runners
 * picked in SearchLiveActivity become ParticipantFollower objects that call back into this
 * activity with position updates, network errors and hold or warning states. Those followers start
 * when picked and again in each onStart, and stop in onStop. mServerError, written by either
 * task, turns the add-runner click into an error dialog.
 */
package eu.welvilio.runloc.live;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.AbstractMapActivity;
import eu.welvilio.runloc.R;
import eu.welvilio.runloc.animation.LatLngInterpolator;
import eu.welvilio.runloc.content.KmlParser;
import eu.welvilio.runloc.content.LiveMarker;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.content.Track;
import eu.welvilio.runloc.live.gson.EstimationData;
import eu.welvilio.runloc.preferences.RunlocConstants;
import eu.welvilio.runloc.utils.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;

public class LiveActivity 
	extends AbstractMapActivity
	implements ParticipantFollower.ParticipantFollowerListener,
		View.OnClickListener,
		MapTypeDialogFragment.MapOptionsListener,
		GoogleMap.SnapshotReadyCallback
		{
	
	private static final String TAG = "LiveActivity";
	private static final int REQUEST_CODE_ADD_RUNNER = 2;
	private static final double DEFAULT_LATITUDE = 42.992736;
	private static final double DEFAULT_LONGITUDE = -2.295914;
	/**
	 * Minimum gap in milliseconds between network error toasts, compared against
	 * System.currentTimeMillis differences in onNetworkError.
	 */
	private static final double ERROR_TOAST_THRESHOLD = 30000; //30 secs
	/**
	 * Camera padding for fitting the route; setupPadding replaces this default with a tenth of the
	 * screen size.
	 */
	private int mMapViewPadding = 32; //in pixels
	
	/**
	 * Set only after ParsingTask has drawn the route; position updates and new runners are ignored
	 * until it is true.
	 */
	private boolean mapIsReady = false;
	
	/**
	 * Counts markers created so far and picks each new runner's pin through getMarkerIcon, so the
	 * pins cycle through ten images.
	 */
	private int mParticipantCounter = 0;
	/**
	 * Set when either background task fails; from then on onClick shows an error dialog instead of
	 * opening the runner search.
	 */
	private boolean mServerError = false;

	/**
	 * Time of the last toast shown; starting at 0 lets the first error always show one.
	 */
	private long mNetworkErrorTimestamp = 0;
	
	private TextView mWarningMessage;
	private Button mAddRunner;
	
	/**
	 * Loaded by HistoricDataTask and handed to every ParticipantFollower; stays null if loading
	 * fails.
	 */
	private EstimationData mEstimationData;
	private Race mRace;
	private Track mTrack;
	private List<ParticipantFollower> mParticipantFollowers;
	
	private ParsingTask mParsingTask;
	private HistoricDataTask mHistoricDataTask;

	/**
	 * Tracks whether the activity is between onResume and onPause; position updates that arrive
	 * while it is false are dropped.
	 */
	private boolean mVisible;

	/**
	 * Used only for the no-connection dialog in onCreate.
	 */
	private AlertDialog.Builder dlgAlert;
	
	private GoogleMap mMap; // Might be null if Google Play services APK is not available.
	
	//Google Analytics
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupAnalytics();
		setupPadding();
		// Maps are initialised before the layout holding the map fragment is inflated.
		MapsInitializer.initialize(this);
		setContentView(R.layout.mapa);
		setTitle(R.string.estimated_geoposition);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		mWarningMessage = (TextView) findViewById(R.id.warning);
		mAddRunner = (Button) findViewById(R.id.add_runner);
		mAddRunner.setVisibility(View.VISIBLE);
		// HistoricDataTask's onPostExecute enables this button, so without network it stays
		// disabled.
		mAddRunner.setEnabled(false);
		mAddRunner.setOnClickListener(this);
		mParticipantFollowers = new ArrayList<ParticipantFollower>();
		mRace = (Race) getIntent().getSerializableExtra("race");
		
		dlgAlert = new AlertDialog.Builder(LiveActivity.this);
		
		// getMap may return null here; setUpMapIfNeeded tries again when the route is ready.
		mMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.mapView)).getMap();		
		
		// Without a connection only a dialog is shown and neither task is created, so the map
		// stays empty.
		if(!RunlocConstants.isNetworkAvailable(this)){
			dlgAlert.setMessage(getString(R.string.ConnectionErrorMsg));
			dlgAlert.setTitle(getString(R.string.ConnectionErrorTitle));
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(R.string.ConnectionErrorButton,
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgAlert.create().show();
		}else{		
			mHistoricDataTask = new HistoricDataTask();
			mParsingTask = new ParsingTask();
			
			// Both tasks read mRace, which must already be taken from the intent above.
			mHistoricDataTask.execute();
			mParsingTask.execute();
		}
	}
	
	private void setupAnalytics() {
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
        mGaTracker.sendView("Android - Live");
	}

	@SuppressLint("NewApi")
	private void setupPadding() {
		// The padding is a tenth of the display height on newer APIs and a tenth of the width on
		// older ones; for example a 1280 px tall screen gives 128 px.
		Display display = getWindowManager().getDefaultDisplay();
		android.graphics.Point size = new android.graphics.Point();
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			mMapViewPadding = size.y/10;
		} else{
			mMapViewPadding = display.getWidth()/10;
		}
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    // Followers created in this activity's lifetime resume polling each time it becomes
	    // visible again, pairing with stopFollowing in onStop.
	    for (ParticipantFollower participantFollower : mParticipantFollowers) {
	    	participantFollower.startFollowing();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
  		mVisible = true;
	}
	
	@Override
	protected void onDestroy() {
		// The tasks are only created when a network connection was available
		if (mHistoricDataTask != null) {
			mHistoricDataTask.cancel(true);
		}
		if (mParsingTask != null) {
			mParsingTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		for (ParticipantFollower participantFollower : mParticipantFollowers) {
			participantFollower.stopFollowing();
		}
		super.onStop();
	}
	
	@Override
	protected void onPause() {
  		mVisible = false;
		super.onPause();
	}
	
	private void setMapZoomAndCenterForTrack(Track track) {
		// Extremes start from opposite sentinels so the first location replaces each one. With no
		// locations the sentinels remain and reach the LatLng constructors unchanged.
		double northmostPoint = Integer.MIN_VALUE; 
		double eastmostPoint = Integer.MIN_VALUE; 
		double southmostPoint = Integer.MAX_VALUE; 
		double westmostPoint = Integer.MAX_VALUE;
		
		List<Location> locations = track.getLocations();
		for (Location location : locations) {
			double lat = location.getLatitude(); 
			double lng = location.getLongitude();
			northmostPoint = Math.max(lat, northmostPoint);
			eastmostPoint  = Math.max(lng, eastmostPoint);
			southmostPoint = Math.min(lat, southmostPoint);
			westmostPoint = Math.min(lng, westmostPoint);
		}

		LatLng northEast = new LatLng(northmostPoint, westmostPoint);
		LatLng southWest = new LatLng(southmostPoint, eastmostPoint);
					   
		// The builder grows its box to hold both corner points, so the result spans the track's
		// latitude and longitude extremes.
		LatLngBounds bounds = LatLngBounds.builder().include(southWest).include(northEast).build();
		// newLatLngBounds with padding needs the map view to be laid out, which is why setUpMap
		// calls this from a layout listener.
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 
				mMapViewPadding);
		mMap.animateCamera(cu);
	}
	
	/**
	 * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly
	 * installed), obtaining it from the {@link SupportMapFragment} first if it has not been
	 * instantiated yet.
	 */
	private void setUpMapIfNeeded() {
		// Do a null check to confirm that we have not already instantiated the map.
		if (mMap == null) {
			// Try to obtain the map from the SupportMapFragment.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapView)).getMap();
			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				// mMap was still missing from onCreate; the route is drawn only once a map is
				// obtained, otherwise nothing happens.
				setUpMap();
			}
		} else {
			// The map obtained in onCreate is used directly.
			setUpMap();
		}
	}

	/**
	 * This is where we can add markers or lines, add listeners or move the camera.
	 * <p>
	 * This should only be called when we are sure that {@link #mMap} is not null.
	 */
	private void setUpMap() {
		// Starts from a fixed centre at zoom 8 until the layout listener below fits the camera to
		// the track. mTrack must already be set, which ParsingTask's onPostExecute ensures.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(DEFAULT_LATITUDE, DEFAULT_LONGITUDE), 8));
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.setInfoWindowAdapter(new LiveMarker(getLayoutInflater()));
		
		PolylineOptions options = new PolylineOptions();
		for (Location location : mTrack.getLocations()) {
			options.add(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		
		// Semi-transparent blue route line, 7 px wide.
		options.color(Color.argb(180, 4, 95, 180));
		options.width(7);
		mMap.addPolyline(options);
    	
    	// Pop up the info windows describing the start and finish markers
    	Marker startMarker = mMap.addMarker(new MarkerOptions()
		    .position(new LatLng(mRace.getStart_coord_lat(), mRace.getStart_coord_lng()))
		    .title(getResources().getString(R.string.hasi))
		    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_verde)));
    	startMarker.showInfoWindow();
    	
    	mMap.addMarker(new MarkerOptions()
	    .position(new LatLng(mRace.getFinish_coord_lat(), mRace.getFinish_coord_lng()))
	    .title(getResources().getString(R.string.buk))
	    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rojo))).showInfoWindow();
    	
		
		// The listener runs on every global layout pass, so the camera is refitted to the route
		// each time the map view is laid out.
		View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
		if (mapView.getViewTreeObserver().isAlive()) {
		    mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		        @SuppressLint("NewApi")
		        @Override
		        public void onGlobalLayout() {
		        	setMapZoomAndCenterForTrack(mTrack);
		        }
		    });
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Either task may have failed, so a late click after a failed load reports the server
		// error instead of opening the search.
		if(mServerError){
			final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(LiveActivity.this);
			dlgAlert.setMessage(getString(R.string.ServerErrorMsg)); 
			dlgAlert.setTitle(getString(R.string.ServerErrorTitle));
			dlgAlert.setCancelable(true); 
			dlgAlert.setPositiveButton(R.string.ServerErrorButton,
			    new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			    }
			});

			dlgAlert.create().show();
		}else{
		
			switch (v.getId()) {
			case R.id.add_runner:
				// The search screen returns the chosen participant to onActivityResult under
				// REQUEST_CODE_ADD_RUNNER.
				Intent intent = new Intent(this, SearchLiveActivity.class);
				intent.putExtra("race", mRace);
				intent.putExtra("origin", REQUEST_CODE_ADD_RUNNER);
				startActivityForResult(intent, REQUEST_CODE_ADD_RUNNER);
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked runner is added only if estimation data exists and the map is ready; otherwise
		// the result is ignored.
		if (requestCode == REQUEST_CODE_ADD_RUNNER && resultCode == RESULT_OK) {
			if (mEstimationData != null && mapIsReady) {
				Participant p = (Participant) data.getSerializableExtra("participant");
				Log.w(TAG, "Got participant: "+p.getName()+" - "+p.getGroup());
				
				mGaTracker.sendView("Add Live Runner "+ p.getName());
				
				try {
					// The constructor may throw IOException; in that case the runner is only
					// logged and not added.
					ParticipantFollower participantFollower = new ParticipantFollower(this, mRace, p, mEstimationData, this);
					mParticipantFollowers.add(participantFollower);
					// onStart has already run on the way back from the search, so start it here
					participantFollower.startFollowing();
				} catch (IOException e) {
					Log.e(TAG, "Error adding new follower");
				}
			}
		} else if (resultCode == RunlocConstants.RESULT_CLOSE_ONHOLD) {
			setResult(RunlocConstants.RESULT_CLOSE_ONHOLD);
			finish();
		}
	}

	
	@Override
	   public void onPositionUpdated(
			   final Point estimationPoint, 
			   final Point nextPoint, 
			   final Participant participant,
			   final ParticipantFollower participantFollower,
			   final double requiredTime,
			   final long totalEstimation,
			   final double currentDistance) {
		
		// Followers call this off the UI thread, so map work is posted to it and skipped while the
		// activity is not in the foreground.
		if(mVisible){
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
					if(mapIsReady){
						//hh:mm:ss
						final String totTime = String.format("%02d:%02d:%02d",
								    totalEstimation / 3600 % 24,
								    totalEstimation / 60 % 60,
								    totalEstimation % 60);
						
						// A follower gets a marker on its first update only; later updates reuse
						// it, so the icon chosen by mParticipantCounter stays fixed per runner.
						if(participantFollower.getMarker() == null){
						    Marker marker = mMap.addMarker(new MarkerOptions()
						    	.position(new LatLng(estimationPoint.getLatitude(), estimationPoint.getLongitude()))
						    	.title(participant.getName())
						    	.snippet(getString(R.string.total_time_snippet, totTime, currentDistance/1000))
						    	.icon(getMarkerIcon(mParticipantCounter)));
						    mParticipantCounter ++;
						    participantFollower.setMarker(marker);
						    
						}else{
							participantFollower.getMarker().setSnippet(getString(R.string.total_time_snippet, totTime, currentDistance/1000));
							// Calling showInfoWindow again on an open window redraws it with the
							// new snippet.
							if(participantFollower.getMarker().isInfoWindowShown()){
								participantFollower.getMarker().showInfoWindow();
							}
						}
						// The marker first jumps to the current estimate, any running animation is
						// stopped, and then it glides linearly toward nextPoint. requiredTime is
						// in seconds, so 2.5 becomes a 2500 ms animation.
						participantFollower.getMarker().setPosition(new LatLng(estimationPoint.getLatitude(), estimationPoint.getLongitude()));
						participantFollower.getMarkerAnimator().stopAnimation();
						participantFollower.getMarkerAnimator()
						.animateMarker(participantFollower.getMarker(), 
								new LatLng(nextPoint.getLatitude(), nextPoint.getLongitude()),
								Math.round(requiredTime*1000),
								new LatLngInterpolator.LinearFixed());
				
					}
				}
			});
		}
	}

	
	@Override
	public void onNetworkError(ParticipantFollower participantFollower) {
		long curTime = System.currentTimeMillis();
		// Throttles toasts across all followers: with a toast at 100000 ms, an error at 120000 ms
		// is silent and one at 131000 ms shows a new toast.
		if(curTime - mNetworkErrorTimestamp > ERROR_TOAST_THRESHOLD){
			Toast.makeText(this, getString(R.string.ServerErrorMsg), Toast.LENGTH_LONG).show();
			mNetworkErrorTimestamp = curTime;
		}
	}

	@Override
	public void onHoldEnabled() {
		// All followers are stopped before RaceOnhold opens; its result code RESULT_CLOSE_ONHOLD
		// then finishes this activity through onActivityResult.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//1. Stop any runner followers
				for(ParticipantFollower pf: mParticipantFollowers){
					pf.stopFollowing();
				}
				//2. Start a new activity showing the RaceOnhold Activity.
				Intent it = new Intent(LiveActivity.this, RaceOnhold.class);
				it.putExtra("race", mRace);
				startActivityForResult(it, 0);
			}
		});
		
	}
	
	@Override
	public void onWarningEnabled(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWarningMessage.setText(message);
				mWarningMessage.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onWarningDisabled() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mWarningMessage.setVisibility(View.GONE);
			}
		});
	}

	private BitmapDescriptor getRandomMarkerIcon(){
		
		BitmapDescriptor descriptor = null;
		Random rnd = new Random();
		// nextInt(4) returns 0 to 3, so one of the four explicit cases always matches.
		int seed = rnd.nextInt(4);
		switch (seed) {
		case 0:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_azul);
			break;
		case 1:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_lila);
			break;
		case 2:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_marron);
			break;
		case 3:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_amarillo);
			break;
		default:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin_azul);
			break;
		}
		return descriptor;
	}
	
	private BitmapDescriptor getMarkerIcon(int counter){
		
		BitmapDescriptor descriptor = null;
		// The counter only grows from 0, so the remainder stays between 0 and 9; for example
		// counter 12 picks pin3.
		int seed = counter % 10;
		switch (seed) {
		case 0:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin1);
			break;
		case 1:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin2);
			break;
		case 2:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin3);
			break;
		case 3:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin4);
			break;
		case 4:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin5);
			break;
		case 5:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin6);
			break;
		case 6:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin7);
			break;
		case 7:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin8);
			break;
		case 8:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin9);
			break;
		case 9:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin10);
			break;
		default:
			descriptor = BitmapDescriptorFactory.fromResource(R.drawable.pin4);
			break;
		}
		return descriptor;
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.mapa_mota, menu);
		return super.onCreateOptionsMenu(menu);
    }
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mapa_mota:
				showMapTypeDialog();
				break;
			
			case R.id.share:
				// The snapshot arrives asynchronously in onSnapshotReady, since this activity is
				// the callback.
				mMap.snapshot(this);
				
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void onSnapshotReady(Bitmap bitmap) {
		Bitmap watermark = BitmapFactory.decodeResource(getResources(),R.drawable.runloc14_app);
		// The map image is saved together with the app icon bitmap; a null path means saving
		// failed and only a toast is shown.
		String filePath = FileUtils.saveScreenshot(bitmap, watermark);

		if(filePath == null){
			Toast.makeText(this, R.string.share_error, Toast.LENGTH_SHORT).show();
		} else{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			
			List<Intent> targetedShareIntents = getTargetedShareIntents(shareIntent, filePath);

			// The first targeted intent becomes the chooser's base and the rest are offered as
			// extra initial choices, so each app gets its own intent with the text and image
			// attached. With no app that takes images the chooser gets the plain send intent and
			// says so.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? shareIntent
					: targetedShareIntents.remove(0), getString(R.string.share_app));

			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));

			startActivity(chooserIntent);
		}
	}
	
	public List<Intent> getTargetedShareIntents(Intent intent, String filePath) {
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();  
	    // Apps are found with the plain image/jpeg send intent. One copy per app is then pinned to
	    // that package and carries the race-name message and the file URI; no matching app gives
	    // an empty list.
	    List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
	    if (!resInfo.isEmpty()){
	        for (ResolveInfo info : resInfo) {
	            Intent targetedShare = new Intent(Intent.ACTION_SEND); 
	            targetedShare.setType("image/jpeg");
	            targetedShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message_live, mRace.getName()));
	            targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
	            targetedShare.setPackage(info.activityInfo.packageName);
	            targetedShareIntents.add(targetedShare);
	        }
	    }
	    return targetedShareIntents;
	}
	
	
	public void showMapTypeDialog() {
		MapTypeDialogFragment mapTypeDialog = new MapTypeDialogFragment();
		mapTypeDialog.show(getSupportFragmentManager(), TAG);
    }

	@Override
	public void onMapTypeSelected(int which) {
		Log.i(TAG, "onMapTypeSelected");
		// The value goes straight to setMapType, so the dialog must pass one of the GoogleMap
		// map-type constants.
		mMap.setMapType(which);
	}
	
	
	/////////////
	// Threads //
	/////////////
	
	private class HistoricDataTask extends AsyncTask<String, String, EstimationData> {

    	/** The system calls this to perform work in a worker thread and
	      * delivers it the parameters given to AsyncTask.execute() */
    	protected EstimationData doInBackground(String... urls) {
    		// Reads the body behind the race's historic URL as a string; null means the request
    		// gave nothing.
    		String uriString = NetworkUtils.getRequestStringForUrl(getApplication(), mRace.getHistoric_url());
        	
        	if(uriString != null){
	            Gson gson = new Gson();
	            try{
	            	// Any Gson failure is caught so it falls through to the server-error path
	            	// below.
	            	return gson.fromJson(uriString, EstimationData.class);
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
        	}
        	
        	// Reached both when the request gave nothing and when parsing failed.
        	mServerError = true;
    		return null;
    		
    	}

    	 /** The system calls this to perform work in the UI thread and delivers
	      * the result from doInBackground() */
    	@Override
		protected void onPostExecute(EstimationData result) {
			super.onPostExecute(result);
			if(result != null){
				mEstimationData = result;
			}
			// The button is enabled even after a failure; onClick then reports the server error
			// through mServerError.
			mAddRunner.setEnabled(true);
		}
    }   
	    
    private class ParsingTask extends AsyncTask<String, String, Track> {
    	
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    	}

    	protected Track doInBackground(String... uriString) {
    		  
    		  Track result = null;
    		  try {
                  // The historic URL is fetched again here and its text is stored on mRace before
                  // the KML is handled.
                  URL url_his = new URL(mRace.getHistoric_url());
                  URLConnection ucon_his = url_his.openConnection();
                  InputStream data_his = ucon_his.getInputStream();
                  StringWriter writer = new StringWriter();
                  IOUtils.copy(data_his, writer, "UTF-8");
                  data_his.close();
                  mRace.setHistoricData(writer.toString());
	          
		          URL url = new URL(mRace.getKml_url());
		          
		          // The KML is cached in private storage under base name plus extension with no
		          // dot, so "route.kml" is stored as "routekml". The same name is opened for
		          // reading, and the stream is parsed only after the write below has finished.
		          FileOutputStream fos = openFileOutput(FilenameUtils.getBaseName(mRace.getKml_url())+FilenameUtils.getExtension(mRace.getKml_url()), MODE_PRIVATE);
		          FileInputStream fis = openFileInput(FilenameUtils.getBaseName(mRace.getKml_url())+FilenameUtils.getExtension(mRace.getKml_url()));
		        		
		    		URLConnection ucon = url.openConnection();
		    	    InputStream is = ucon.getInputStream();
		    	    BufferedInputStream bis = new BufferedInputStream(is);
	
		    	    // 50 is only the starting capacity; the buffer grows as the download is copied
		    	    // one byte at a time.
		    	    ByteArrayBuffer baf = new ByteArrayBuffer(50);
		    	    int current;
		    	    while ((current = bis.read()) != -1) {
		    	       baf.append((byte) current);
		    	    }
		    	    bis.close();
		    	        
		    	    fos.write(baf.toByteArray());
		    	    fos.close();
	
		    	    // The cached file is parsed through a 1 MiB buffered stream.
		    	    result= getTrackFromUrl(new BufferedInputStream(fis, 1024*1024));
		    	    fis.close();
		    	    
        	   } catch (Exception e) {
        		   // Any failure in downloading, caching or parsing yields null, which
        		   // onPostExecute treats as a server error.
        		   result=null;	
        	   }
    		   return result;
    	}	
    	
    	private Track getTrackFromUrl(InputStream kmlStream) {
    		
    		Track result = null;
    		KmlParser parser;
    		
	    	SAXParserFactory fac = SAXParserFactory.newInstance();
			try {
				SAXParser saxParser = fac.newSAXParser();
				// KmlParser fills this Track as SAX events arrive, so it is complete only if parse
				// returns normally; any parser error discards it.
				result = new Track();
				parser = new KmlParser(result);
				saxParser.parse(kmlStream, parser);
			} catch (ParserConfigurationException e) {
				result =null;
				e.printStackTrace();
			} catch (SAXException e) {
				result =null;
				e.printStackTrace();
			} catch (IOException e) {
				result =null;
				e.printStackTrace();
			}
	
	    	return result;
	    }

    	@Override
		protected void onPostExecute(Track result) {
    		if(result == null){
    			mServerError = true;
    		
    		} else{
    			// mTrack must be set before setUpMapIfNeeded, because setUpMap draws it.
    			// mapIsReady follows so that updates only arrive once the route is on the map.
    			mTrack = result;
    			setUpMapIfNeeded();
    			mapIsReady = true;
    		}
		}
    	
    }

}
