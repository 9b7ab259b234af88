/*
 * Follows one participant on a live map. A Timer thread asks a PositionEstimator every 500 ms for
 * the estimated point and the next route point, and passes both to a ParticipantFollowerListener.
 * TimesDownloaderTask fetches the runner's checkpoint times, medias and total time from the
 * backend and feeds them back into the estimator; it also reports the on-hold and warning status
 * of the response to the listener. startFollowing runs one download at once, and EstimationTask
 * posts another to the main looper every 60 ticks. stopFollowing relies on the Timer that
 * startFollowing creates.
 */
package eu.welvilio.runloc.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.Marker;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.animation.MarkerAnimator;
import eu.welvilio.runloc.animation.MarkerAnimatorFactory;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.content.RunnerCheckpoint;
import eu.welvilio.runloc.live.gson.EstimationData;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible of automatically using PositionEstimators to get
 * the position and move markers in the map.
 * 
 * 
 */
public class ParticipantFollower {
	@SuppressWarnings("unused")
	private static final String TAG = "ParticipantFollower";

	private final Context mContext;
	private final Participant mParticipant;
	/**
	 * Called from three kinds of thread: the timer thread (position updates), the AsyncTask
	 * background thread (hold and warning) and the UI thread (network errors).
	 */
	private ParticipantFollowerListener mListener;
	private PositionEstimator mEstimator;
	/**
	 * Set once the backend reports on_hold and never cleared here; while it is set, failed
	 * downloads are not reported as network errors.
	 */
	private boolean mRaceOnHold;
	/**
	 * Last estimated point, compared on each tick so the listener is only notified when the
	 * position actually moves.
	 */
	private Point mLastPoint;
	private Marker mMarker;
	private MarkerAnimator mMarkerAnimator;
	private Timer mTimer;
	// every "DOWNLOAD_FREQUENCY_UPDATES" updates it downloads participant times
	private static final int DOWNLOAD_FREQUENCY_UPDATES = 60;
	private int mUpdates;
	/**
	 * Set by EstimationTask when a moved position is reported: the required time sent and the
	 * wall-clock millis of that report.
	 */
	private double mLastRequiredTime = 0;
	private long mLastChange;

	/**
	 * A simple listener.
	 * 
	 * 
	 */
	public interface ParticipantFollowerListener {
		public void onPositionUpdated(Point point, Point nextPoint,
				Participant participant, ParticipantFollower pf,
				double requiredTime, long totalTime, double currentDistance);

		public void onWarningEnabled(String message);

		public void onWarningDisabled();

		public void onHoldEnabled();

		public void onNetworkError(ParticipantFollower pf);
	}

	/**
	 * Constructor of ParticipantFollower
	 * 
	 * @param context
	 * @param race
	 * @param participant
	 * @param estimationData
	 * @param listener
	 * @throws IOException
	 */
	public ParticipantFollower(Context context, Race race,
			Participant participant, EstimationData estimationData,
			ParticipantFollowerListener listener) throws IOException {
		mUpdates = 0;
		mContext = context;
		mParticipant = participant;
		mListener = listener;
		mMarker = null;
		mMarkerAnimator = MarkerAnimatorFactory.createInstance();
		mLastPoint = null;
		mRaceOnHold = false;
		mEstimator = new PositionEstimator(participant, estimationData
				.getCheckpoints(participant.getGroup()));
	}

	/**
	 * This method starts the Timer and does the magic.
	 */
	public void startFollowing() {
		mTimer = new Timer();
		// The first estimation runs immediately, then every 500 ms on the Timer's own thread, not
		// the UI thread.
		mTimer.schedule(new EstimationTask(this), 0, 500);
		// This first download fills in times long before the periodic download 60 ticks later.
		new TimesDownloaderTask().execute();
	}

	/**
	 * This method stops the internal timer, don't follow the participant anymore
	 * at background.
	 */
	public void stopFollowing() {
		// Requires startFollowing to have run, since mTimer is null before that; a cancelled Timer
		// cannot be reused, and startFollowing creates a new one.
		mTimer.cancel();
	}

	/**
	 * This method sets the map marker. The marker is used to move the runner
	 * smoothly.
	 * 
	 * @param marker
	 */
	public void setMarker(Marker marker) {
		mMarker = marker;
	}

	/**
	 * This method gets the current map market.
	 * 
	 * @return Marker
	 */
	public Marker getMarker() {
		return mMarker;
	}

	/**
	 * This method gets the current marker animator instance.
	 * 
	 * @return MarkerAnimator
	 */
	public MarkerAnimator getMarkerAnimator() {
		return mMarkerAnimator;
	}

	/**
	 * 
	 * This inner class just is used to call backend and get times of runner,
	 * also gets estimation data.
	 * 
	 * 
	 */
	private class TimesDownloaderTask
			extends AsyncTask<Void, Void, Participant> {

		@Override
		protected Participant doInBackground(Void... args) {
			return downloadParticipant();
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(Participant p) {
			super.onPostExecute(p);
			// Null means the request failed, parsing failed, or the race is on hold; the on-hold
			// case is not reported again because checkOnHold already notified the listener.
			if (p == null) {
				if (!mRaceOnHold && mListener != null)
					mListener.onNetworkError(ParticipantFollower.this);
			} else {
				// update gap and total time
				List<Long> times = getTimes(p);
				// A positive total time means the runner finished: the estimator takes the new
				// participant, so its finish estimate becomes that total. Otherwise the checkpoint
				// times and medias are fed into updateTimes.
				if (p.getTotalTimeSeconds() > 0) {
					mEstimator.updateParticipant(p);
					// The finish estimate is a duration in seconds, so it is formatted as that many
					// milliseconds past the epoch in UTC.
					Date finishDate = new Date(mEstimator.getFinishEstimation() * 1000);
					// Example: a finish estimate of 3725 seconds becomes 3725000 ms and is
					// formatted as 01:02:05:000; a duration of 24 hours or more wraps, because
					// only HH is printed.
					DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String time = formatter.format(finishDate);
					mParticipant.setTotalTimeString(time);
				} else {
					// With an empty medias list, updateTimes leaves the checkpoint medias
					// unchanged and only re-estimates gaps from the times.
					mEstimator.updateTimes(times, p.getMedias());
					Date finishDate = new Date(mEstimator.getFinishEstimation() * 1000);
					DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					String time = formatter.format(finishDate);
					mParticipant.setTotalTimeString(time);
				}
			}
		}

		private Participant downloadParticipant() {
			Participant participant = null;
			// The URL is built from the participant id and the ISO key of the user's chosen
			// language.
			String url = "http://api.livetracking.example/races/update_runner_medias/"
					+ mParticipant.getId()
					+ "/"
					+ RunlocPreferenceManager.getLanguage(mContext).getIsoKey()
					+ ".json";
			String result = NetworkUtils.getRequestStringForUrl(mContext, url);
			if (result != null) {
				try {
					// On hold, neither the warning check nor participant parsing runs, so null is
					// returned.
					if (!checkOnHold(result)) {
						checkWarning(result);
						participant = getParticipantFromResult(result);
					}
				} catch (JSONException e) {
					Log.w(TAG, "Ezin izan da korrikalariaren daturik lortu");
				}
			}
			return participant;
		}

		private boolean checkOnHold(String result) {
			// Starts true, so only a first element whose status is exactly "on_hold" keeps it
			// true; a missing status or malformed JSON yields false.
			boolean isOnHold = true;
			try {
				JSONArray data = new JSONArray(result);
				JSONObject onhold = data.getJSONObject(0);
				String onHoldString = onhold.getString("status");
				if (onHoldString.compareTo("on_hold") == 0) {
					mRaceOnHold = true;
					mListener.onHoldEnabled();

				} else {
					isOnHold = false;
				}
			} catch (JSONException e) {
				isOnHold = false;
			}

			return isOnHold;
		}

		private void checkWarning(String result) {
			try {
				JSONArray data = new JSONArray(result);
				JSONObject warning = data.getJSONObject(0);
				// A "warning" key in the first element enables the warning with its text; any JSON
				// failure, including a missing key, disables it, so every parsed response triggers
				// one of the two callbacks.
				String message = warning.getString("warning");
				mListener.onWarningEnabled(message);
			} catch (JSONException e) {
				mListener.onWarningDisabled();
			}
		}

		@SuppressLint("SimpleDateFormat")
		private Participant getParticipantFromResult(String result)
				throws JSONException {
			JSONArray data = new JSONArray(result);
			JSONObject jsonParticipant = data.getJSONObject(0);
			List<RunnerCheckpoint> checkpoints;
			List<Long> medias;
			// If checkpoints or medias fail to parse, both fall back to empty lists and the
			// participant is still built; a failure reading id or total time propagates to
			// downloadParticipant.
			try {
				checkpoints = getCheckPointsFromParticipant(jsonParticipant);
				medias = getMedias(jsonParticipant);
			} catch (JSONException e) {
				checkpoints = new ArrayList<RunnerCheckpoint>();
				medias = new ArrayList<Long>();
			}
			Log.i(TAG, medias.toString());
			Participant participant = new Participant();
			participant.setId(jsonParticipant.getString("id"));
			participant.setStartTimeSeconds(Long.valueOf(jsonParticipant
					.getString("start_time_seconds")));
			participant.setCheckpoints(checkpoints);
			participant.setMedias(medias);
			participant.setTotalTimeSeconds(jsonParticipant
					.getLong("total_time_seconds"));
			return participant;
		}

		private List<RunnerCheckpoint> getCheckPointsFromParticipant(
				JSONObject participant) throws JSONException {
			List<RunnerCheckpoint> checkpoints = new ArrayList<RunnerCheckpoint>();
			JSONArray jsonCheckpoints = participant.getJSONArray("checkpoints");
			for (int i = 0; i < jsonCheckpoints.length(); i++) {
				JSONObject kontrolp = jsonCheckpoints.getJSONObject(i);
				RunnerCheckpoint chkp = new RunnerCheckpoint();
				chkp.setName(kontrolp.getString("name"));
				chkp.setSlug(kontrolp.getString("slug"));
				chkp.setTime_string(kontrolp.getString("time_string"));
				chkp.setTime_seconds(kontrolp.getString("time_seconds"));
				checkpoints.add(chkp);
			}
			return checkpoints;
		}

		private List<Long> getMedias(JSONObject participant)
				throws JSONException {
			JSONArray jsonMedias = participant.getJSONArray("medias");
			// Medias keep the JSON array order, which updateTimes maps by index onto the
			// estimator's checkpoints.
			List<Long> medias = new ArrayList<Long>(jsonMedias.length());
			for (int i = 0; i < jsonMedias.length(); i++) {
				JSONObject media = jsonMedias.getJSONObject(i);
				medias.add(media.getLong("media"));
			}
			return medias;
		}

		private List<Long> getTimes(Participant participant) {
			List<Long> times = new ArrayList<Long>();
			for (RunnerCheckpoint checkpoint : participant.getCheckpoints())
				times.add(Long.valueOf(checkpoint.getTime_seconds()));
			return times;
		}
	}

	/**
	 * 
	 * This Timer task periodically estimates the participant position and
	 * notifies the listener.
	 * 
	 */
	private class EstimationTask extends TimerTask {

		private ParticipantFollower pf;

		public EstimationTask(ParticipantFollower pf) {
			this.pf = pf;
		}

		@Override
		public void run() {
			// getEstimation throws IllegalStateException when the start time is not positive, and
			// an exception escaping a TimerTask ends its Timer.
			final Point point = mEstimator.getEstimation();
			final Point nextPoint = mEstimator.getNextPoint(point);
			// A null next point means the estimate has reached the end of the route; the listener
			// then gets the same point twice with zero required time, on every tick.
			if (nextPoint != null) {
				// updates only if position has changed
				if (mLastPoint == null
						|| mLastPoint.getLatitude() != point.getLatitude() || mLastPoint
								.getLongitude() != point.getLongitude()) { // something
																			// changed,
																			// update
																			// marker
																			// position
					double distance = mEstimator.getAvgDistance();
					// Required time is the average distance to the next point divided by the
					// rhythm; for example, a distance of 50 at a rhythm of 2.5 gives 20.
					double requiredTime = distance
							/ mEstimator.getRithm();
					mLastRequiredTime = requiredTime;
					mLastChange = System.currentTimeMillis();
					mListener.onPositionUpdated(point, nextPoint, mParticipant,
							pf, requiredTime, mEstimator.getFinishEstimation(),
							mEstimator.getCurrentDistance());
				}
			} else {
				// finished
				mListener.onPositionUpdated(point, point, mParticipant, pf, 0,
						mEstimator.getFinishEstimation(),
						mEstimator.getCurrentDistance());
			}
			// Stored on every tick, including the finished case, so the next comparison uses the
			// latest estimate.
			mLastPoint = point;
			downloadOrDoNothing();
		}

		private void downloadOrDoNothing() {
			mUpdates++;

			if (mUpdates == DOWNLOAD_FREQUENCY_UPDATES) {
				// download times and reset counter; the task is started on the UI thread, where
				// its result is applied
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						new TimesDownloaderTask().execute();
					}
				});
				// Reset right after posting, so the next download comes another 60 ticks later
				// whether or not this one has finished.
				mUpdates = 0;
			}
		}
	}
}
