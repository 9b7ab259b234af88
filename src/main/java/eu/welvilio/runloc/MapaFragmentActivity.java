/*
 * Shows a map of one runner's race route with start, finish and checkpoint markers. onCreate reads
 * the race and participant from the launching intent and records an analytics view. When the
 * network is up, it starts ParsingTask to download the race's KML file and parse it into a Track
 * off the main thread. onPostExecute stores that Track in mTrack and calls setUpMapIfNeeded. That
 * draws the route and markers, then waits for the first layout pass to fit the camera to the
 * track's bounds.
 */
package eu.welvilio.runloc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import eu.welvilio.runloc.content.Ibilbidea;
import eu.welvilio.runloc.content.KmlParser;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.content.RunnerCheckpoint;
import eu.welvilio.runloc.content.Track;
import eu.welvilio.runloc.preferences.RunlocConstants;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;

/**
 * Activity que muestra el mapa con la ruta del corredor en concreto.
 * 
 *
 */
public class MapaFragmentActivity extends AbstractMapActivity {
	
	private static final boolean DEBUG = false;
	private final String TAG = MapaFragmentActivity.class.getSimpleName();
	/**
	 * Holds the route's KML URL and its start and finish positions; setUpMap reads the positions
	 * back to place the start and finish markers.
	 */
	private Ibilbidea ibil;
	private GoogleMap mMap;
	private Race mRace;
	private Participant mRunner;
	private Track mTrack;
	
	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;
	
	private static final int MAP_VIEW_PADDING = 32; 
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        

        // Both extras must be present, since their getters are called straight away below.
        mRace = (Race) getIntent().getSerializableExtra("race");
        mRunner = (Participant) getIntent().getSerializableExtra("participant");
        
		setTitle(mRace.getName());
		
		// Send to analytics
		mGaInstance = GoogleAnalytics.getInstance(this);
        mGaTracker = mGaInstance.getTracker("UA-00000000-0");
        mGaTracker.sendView("Android - " + mRace.getName() + " - " + mRunner.getName() + " [MAP]");
        MapsInitializer.initialize(this);
        setContentView(R.layout.mapa);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        
        // The map may not be available yet; setUpMapIfNeeded fetches it again if this left it
        // null.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
        
        ibil =  new Ibilbidea(mRace.getKml_url(), mRace.getLocation(), new LatLng(mRace.getStart_coord_lat(), mRace.getStart_coord_lng()), new LatLng(mRace.getFinish_coord_lat(), mRace.getFinish_coord_lng()));
        
        // When offline, only the dialog is shown and no parsing starts, so the map stays empty.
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
            new ParsingTask(this, ibil).execute();
        }
        
        
    }
        /**
     * Metodo para determinar el zoom necesario para visualizar todo el circuito
     * @param track
     */
    private void setMapZoomAndCenterForTrack(Track track) {
		// The starting values are outside any valid latitude or longitude, so the first location
		// replaces all four. For example, points (43.3, -2.0) and (43.1, -1.8) give north 43.3,
		// south 43.1, east -1.8 and west -2.0.
		double north = Integer.MIN_VALUE, south = Integer.MAX_VALUE, west = Integer.MAX_VALUE, east = Integer.MIN_VALUE;	
		
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); 
		
		double lat = 0;
		double lng = 0 ;
		
		for (Location l : track.getLocations()) {
			lat = l.getLatitude();
			lng = l.getLongitude();
		    
		    north = Math.max(lat, north);
		    east = Math.max(lng, east);
		    
		    south = Math.min(lat, south);
		    west = Math.min(lng, west);
		}
		// These are the north-west and south-east corners of the box; the builder below only needs
		// two opposite corners.
		LatLng northPoint = new LatLng(north, west);
		LatLng southPoint = new LatLng(south, east);
		
		LatLngBounds bounds = LatLngBounds.builder().include(southPoint).include(northPoint).build();
		// Fitting to bounds with padding needs the map view to have a size, which is why setUpMap
		// calls this from a global layout listener.
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, MAP_VIEW_PADDING); // last parameter is padding in pixels
			       
		mMap.animateCamera(update);
		
	}
	
	
    /**
     * Both branches reach setUpMap only with a non-null map. If the fragment still returns no map,
     * nothing is drawn.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView))
                    .getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                setUpMap();
            }
        }
        else {
        	setUpMap();
        }
    }

    /**
     * Must run after mTrack is set, because the polyline and the later camera fit both read it.
     */
    private void setUpMap() {
        mMap.getUiSettings().setZoomControlsEnabled(false);
        
        // Initialize polylineOptions adding all points of the track
        PolylineOptions polylineOptions = new PolylineOptions();
        for (Location l : mTrack.getLocations()) {
			polylineOptions.add(new LatLng(l.getLatitude(), l.getLongitude()));			
		}
        // Set polyline visual properties
        polylineOptions.color(Color.argb(180, 4, 95, 180)); 
        polylineOptions.width(7);
        
        // Clean the map in order to insert data 
        mMap.clear(); 
        
        // Add polyline object to the map
        mMap.addPolyline(polylineOptions);
	       
        // Marker for the start line
        Marker marker = mMap.addMarker(new MarkerOptions()
		        .position(ibil.getHasiera())
		        .title(getResources().getString(R.string.hasi))
		        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_verde)));			
        // The map keeps only one info window open at a time, so each later showInfoWindow call
        // replaces the one before it.
        marker.showInfoWindow();
        // Marker for the finish line
        marker = mMap.addMarker(new MarkerOptions()
        		.position(ibil.getBukaera())
        		.title(getResources().getString(R.string.buk))
		        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_rojo)));
        
        // Add info window (containing the finish time) on the marker
        if (mRunner.getTotalTimeSeconds() > 0) 
        	marker.setSnippet(mRunner.getTotalTimeString());
        
        // After the loop below, the last checkpoint's window is the one left open; with no
        // checkpoints, the finish marker's window stays open.
        marker.showInfoWindow();
        
        // Add check points
        List<RunnerCheckpoint> checkPoints = mRunner.getCheckpoints();
        RunnerCheckpoint chkp;
        // Each checkpoint gets a blue marker at its own coordinates, titled with its name and
        // showing its time string.
        for (int j = 0; j < checkPoints.size(); j++) {
        	chkp = checkPoints.get(j);
        	mMap.addMarker(new MarkerOptions()
        			.position( new LatLng( chkp.getLat(), chkp.getLng()))
        			.title(chkp.getName())
        			.snippet(chkp.getTime_string())
        			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_azul)))
        			.showInfoWindow();
        }

        
        // Add listener to fit the map to the visualization once the view has been laid out
        View mapView = getSupportFragmentManager().findFragmentById(R.id.mapView).getView();
        // The listener is added only while the observer is alive; otherwise the camera is never
        // fitted to the track.
        if (mapView.getViewTreeObserver().isAlive()) {
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            	@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
	            public void onGlobalLayout() {
	            	// Fitted once, so later layout passes keep the user's zoom and pan
	            	mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            	setMapZoomAndCenterForTrack(mTrack);
	            }
		
			});
        }
    }

	/**
	 * Downloads the race's KML into a private app file, reads it back and parses it into a Track.
	 * Any I/O or parse failure yields null, which onPostExecute turns into the server error
	 * dialog.
	 */
	private class ParsingTask extends AsyncTask<String, String, Track> {
		
		private Ibilbidea ibil ;
		
		public ParsingTask(Context context, Ibilbidea ibil){
			super();
			this.ibil = ibil;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Track doInBackground(String... params) {

			Track result = null; 
			
			try {
		            URL url = new URL(ibil.getFileUrl());
		            // The local file name is the URL's base name plus its extension, so
		            // ".../route.kml" becomes "route.kml". MODE_PRIVATE overwrites any earlier
		            // copy of that file.
		            FileOutputStream fos = openFileOutput (FilenameUtils.getBaseName(ibil.getFileUrl())+"."+FilenameUtils.getExtension(ibil.getFileUrl()), Context.MODE_PRIVATE);
		            FileInputStream fis = openFileInput(FilenameUtils.getBaseName(ibil.getFileUrl())+"."+FilenameUtils.getExtension(ibil.getFileUrl()));
		            URLConnection ucon = url.openConnection();
		            InputStream is = ucon.getInputStream();
		            BufferedInputStream bis = new BufferedInputStream(is);
		            
		            // 50 is only the starting capacity; the buffer grows as bytes are appended, so
		            // the whole download is held in memory before it is written to the file.
		            ByteArrayBuffer baf = new ByteArrayBuffer(50);
		            int current = 0;
		            // Reads one byte at a time until read returns -1 at the end of the stream.
		            while ((current = bis.read()) != -1) {
		                    baf.append((byte) current);
		            }
		            bis.close();
		            
		            fos.write(baf.toByteArray());
		            fos.close();
		            //Read XML        
				        result = getTrackFromUrl(new BufferedInputStream(fis, 1048576));
				        fis.close();
		        
		        } catch (IOException e) {
		        	e.printStackTrace();
		        }
		        
			return result;
		}
		
		/**
		 * KmlParser is the SAX handler that fills the new Track while the stream is parsed. Any
		 * parser setup, SAX or I/O error discards the partly filled Track and returns null.
		 */
		private Track getTrackFromUrl(InputStream kmlStream) {
	    	Track track = null;
	    	SAXParserFactory fac = SAXParserFactory.newInstance();
	    	SAXParser parser;
			try {
				parser = fac.newSAXParser();
		    	track = new Track();    	
		  		KmlParser kmlParser = new KmlParser(track);
		    	parser.parse(kmlStream,kmlParser);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				track = null;
			} catch (SAXException e) {
				e.printStackTrace();
				track = null;
			} catch (IOException e) {
				e.printStackTrace();
				track = null;
			}
	    	return track;
	    }
	    	   
		@Override
		protected void onPostExecute(Track result) {
			// On failure only the dialog is shown and mTrack is left untouched.
			if (result == null) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(MapaFragmentActivity.this);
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
			else {

				// mTrack has to be assigned before setUpMapIfNeeded, because setUpMap builds the
				// polyline from it.
				mTrack = result;
				setUpMapIfNeeded();

				super.onPostExecute(result);
			}		 
		}
    }

}
