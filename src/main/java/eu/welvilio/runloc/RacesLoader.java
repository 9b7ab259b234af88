/*
 * Fetches the full race list from a JSON web service on a background thread and hands it to the
 * loader framework, caching the last delivered list. downloadRaces builds one Race per array
 * element, and any failure yields an empty list instead of null. onStartLoading redelivers the
 * cached list and starts a download only when nothing is cached or content has changed.
 * onStopLoading cancels a running load. onReleaseResources does nothing, so every release call has
 * no effect.
 */
package eu.welvilio.runloc;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.utils.DateHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RacesLoader extends AsyncTaskLoader<List<Race>> {
	
	public static final String TAG = "RacesLoader";
	
	/**
	 * Last list passed to deliverResult; null until the first delivery, which is what makes
	 * onStartLoading trigger a download.
	 */
	private List<Race> mRaces;
	
	//==========================================
	//
	// Constructor
	//
	//==========================================
	
	public RacesLoader(Context context) {
		super(context);
	}
	
	//==========================================
	//
	// Download Races from webservice
	//
	//==========================================
	
	private List<Race> downloadRaces() {
		List<Race> raceList;
		// A single exception anywhere, from the network or from one malformed entry, discards
		// every race already parsed, so callers get all or nothing.
		try {
			raceList = new ArrayList<Race>();
			String url = "http://api.race-tracker.example/races/get_races.json";
			String response = NetworkUtils.getRequestStringForUrl(getContext(), url);
			JSONArray ja = new JSONArray(response);
			
			for (int i=0; i<ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
					
				// Each key is read with getString, which throws JSONException when it is missing,
				// and the coordinates are parsed from strings, so a non-numeric value throws
				// NumberFormatException and aborts the whole list.
				Race r = new Race(
						o.getString("id"),
						o.getString("name"),
						o.getString("photo_big"),
						o.getString("photo_medium"),
						o.getString("photo_thumb"),
						o.getString("photo_publi"),
						o.getString("timekeeper"),
						DateHelper.parseDate(o.getString("date")),
						o.getString("status"),
						o.getString("type"),
						o.getString("location"),
						o.getString("times_url"),
						o.getString("refresh_interval"),
						o.getString("historic_url"),
						o.getString("kml_url"),
						Double.parseDouble(o.getString("start_coord_lat")),
						Double.parseDouble(o.getString("start_coord_lng")),
						Double.parseDouble(o.getString("finish_coord_lat")),
						Double.parseDouble(o.getString("finish_coord_lng"))
						);
				raceList.add(r);
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
			// A fresh empty list means the loader never delivers null and never delivers a partly
			// filled list.
			raceList = new ArrayList<Race>();
		}
		return raceList;
	}	
	
	//==========================================
	//
	// Implements AsyncTaskLoader
	//
	//==========================================

	/*
	 * (non-Javadoc)
	 * @see android.support.v4.content.AsyncTaskLoader#loadInBackground()
	 */
	public List<Race> loadInBackground() {		
		return downloadRaces();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#deliverResult(java.lang.Object)
	 */
	public void deliverResult(List<Race> data) {
		if (isReset()) {
			if (data != null) {
				onReleaseResources(data);
			}
		}
		// Cached even while reset, so a later onStartLoading can redeliver it.
		mRaces = data;
		
		// A stopped loader only keeps the data; it reaches the callbacks on the next start.
		if (isStarted()) {
			super.deliverResult(data);
		}
		onReleaseResources(data);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onStartLoading()
	 */
	protected void onStartLoading() {
		if (mRaces != null) {
			deliverResult(mRaces);
		}
		
		// takeContentChanged also clears the flag. On a second start with a cached list and no
		// change, the list is redelivered and no request is made.
		if (takeContentChanged() || mRaces == null) {
			forceLoad();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onStopLoading()
	 */
	protected void onStopLoading() {
		cancelLoad();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onCanceled(java.lang.Object)
	 */
	public void onCanceled(List<Race> data) {
		super.onCanceled(data);
		onReleaseResources(data);
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.content.Loader#onReset()
	 */
	protected void onReset() {
		super.onReset();
		// Cancels any background load still running once the loader is reset.
		onStopLoading();
		
		if (mRaces != null) {
			onReleaseResources(mRaces);
		}
	}
	
	/*
	 * Nothing to release for a simple list; the cached races stay for the next start
	 */
	protected void onReleaseResources(List<Race> races) {
	}
}
