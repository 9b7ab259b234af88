package eu.welvilio.runloc;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches, in the background, the runners of one race that match a query. It returns an empty list
 * on any failure and null when the server answers with a JSON object instead of an array.
 */
public class ParticipantsLoader extends AsyncTaskLoader<List<Participant>> {

	/* Debug Tag */
	public static final String TAG = "ParticipantsLoader";
	private static final boolean DEBUG = false;

	private List<Participant> mParticipants;
	private Race mRace;
	private String mQuery;

	public ParticipantsLoader(Context context, Race race, String query) {
		super(context);

		mRace = race;
		mQuery = query;
	}

	private List<Participant> downloadParticipants() {
		List<Participant> participants;
		try {
			participants = new ArrayList<Participant>();

			// The query is trimmed and URI-encoded, so spaces and reserved characters stay inside
			// a single path segment. A null mQuery throws here and ends up as an empty list.
			String url = "http://api.racetimes.example/races/search_runners/" + this.mRace.getId() + "/" + Uri.encode(this.mQuery.trim()) + ".json";
			String requestString = NetworkUtils.getRequestStringForUrl(getContext(), url);

			
			// Sometimes error messages are being received as a JSON object
			// instead of the runners array
			try {
				// A reply that parses as a JSON object is treated as a server message and yields
				// null. Only when object parsing fails is the reply parsed as an array.
				JSONObject jMessage = new JSONObject(requestString);
				participants = null;
			} catch (Exception e_message) {
				JSONArray jsonResponse = new JSONArray(requestString);

				for (int i = 0; i < jsonResponse.length(); i++) {
					JSONObject jobject = jsonResponse.getJSONObject(i);

					// Every field is required. A missing key, or a seconds value that Long.valueOf
					// cannot parse, throws and discards the whole list, not just that runner.
					Participant p = new Participant(jobject.getString("id"), jobject.getString("name"), jobject.getString("dortsala"), jobject.getString("origin"), jobject
							.getString("group_name"), jobject.getString("total_time"), Long.valueOf(jobject.getString("total_time_seconds")), jobject.getString("start_time_string"),
							Long.valueOf(jobject.getString("start_time_seconds")));

					participants.add(p);
				}
			}
		} catch (Exception e) {
			// Any failure, including a null reply or a malformed array, becomes an empty list. The
			// fragment therefore cannot tell a failure from no matches.
			participants = new ArrayList<Participant>();
		}

		return participants;
	}

	@Override
	public List<Participant> loadInBackground() {
		return downloadParticipants();
	}

	/**
	 * Called when there is new data to deliver to the client. The super class
	 * will take care of delivering it; the implementation here just adds a
	 * little more logic.
	 */
	@Override
	public void deliverResult(List<Participant> participants) {
		if (isReset()) {
			// An async query came in while the loader is reset. We don't need
			// the result.
			if (participants != null) {
				onReleaseResources(participants);
			}
		}
		// oldParticipants is the same reference as the new result. That does no harm only because
		// onReleaseResources does nothing.
		List<Participant> oldParticipants = participants;
		mParticipants = participants;

		if (isStarted()) {
			// If the Loader is currently started, we can immediately deliver
			// its results.
			super.deliverResult(participants);
		}

		// At this point we can release the resources associated with
		// 'oldParticipants' if needed.
		if (oldParticipants != null) {
			onReleaseResources(oldParticipants);
		}
	}

	/**
	 * Handles a request to start the Loader.
	 */
	@Override
	protected void onStartLoading() {
		// The cached result is re-delivered without a network call, and a new load starts only
		// when none is cached or the content has changed.
		if (mParticipants != null) {
			// If we currently have a result available, deliver it
			// immediately.
			deliverResult(mParticipants);
		}

		// Has something interesting changed since we last built the
		// participant list?
		if (takeContentChanged() || mParticipants == null) {
			// If the data has changed since the last time it was loaded
			// or is not currently available, start a load.
			forceLoad();
		}
	}

	/**
	 * Handles a request to stop the Loader.
	 */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}

	/**
	 * Handles a request to cancel a load.
	 */
	@Override
	public void onCanceled(List<Participant> participants) {
		super.onCanceled(participants);
		// At this point we can release the resources associated with
		// 'participants' if needed.
		onReleaseResources(participants);
	}

	/**
	 * Handles a request to completely reset the Loader.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		// Ensure the loader is stopped
		onStopLoading();

		// At this point we can release the resources associated with
		// 'mParticipants' if needed.
		if (mParticipants != null) {
			onReleaseResources(mParticipants);
			mParticipants = null;
		}

	}

	/**
	 * Helper function to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(List<Participant> participants) {
		// Nothing to do. For a simple List<> there is nothing to do. For
		// something
		// like a Cursor, we would close it here.
	}

}
