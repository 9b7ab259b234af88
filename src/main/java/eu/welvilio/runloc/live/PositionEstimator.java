package eu.welvilio.runloc.live;

import android.util.Log;

import eu.welvilio.runloc.content.Participant;

import java.util.List;

/**
 * This class contains most of the important work on the live module, and can be
 * used by outside to estimate, based on times, medias, rhithm... location of
 * periodically the participant. Its times are updated on the UI thread while the
 * estimates are read on a timer thread, so those methods are synchronized.
 * 
 * 
 */
public class PositionEstimator {
	@SuppressWarnings("unused")
	private static final String TAG = "PositionEstimator";
	private List<Checkpoint> mCheckpoints;
	private Participant mParticipant;
	private double mAvgDistance;
	private double mCurrentDistance;

	/**
	 * Constructor of PositionEstimator class
	 * @param participant
	 * @param checkpoints
	 */
	public PositionEstimator(Participant participant, List<Checkpoint> checkpoints) {
		mParticipant = participant;
		mCheckpoints = checkpoints;
	}

	/**
	 * This method is to update the gap and total time. Using a GapManager and
	 * medias/times Lists, generates a realistic total time and gap for every
	 * checkpoint.
	 * 
	 * @param times
	 * @param medias
	 */
	public synchronized void updateTimes(List<Long> times, List<Long> medias) {
		// Medias are applied by index, so medias must have at least as many entries as there are
		// checkpoints.
		if (medias.size() > 0) {
			for (int i = 0; i < mCheckpoints.size(); i++) {
				Checkpoint checkpoint = mCheckpoints.get(i);
				checkpoint.setMedia(medias.get(i));
				mCheckpoints.set(i, checkpoint);
			}
			Log.i(TAG, mCheckpoints.toString());
		}
		// Gaps are recomputed even when medias is empty.
		mCheckpoints = GapManager.estimateGaps(times, mCheckpoints);
	}

	/**
	 * This method changes is used to update the stored reference of participant.
	 * 
	 * @param p
	 */
	public synchronized void updateParticipant(Participant p) {
		mParticipant = p;
	}

	/**
	 * This method uses the stored times, medias, gaps, rhithm estimations, and
	 * generates the nearest location to the checkpoint. Useful when building a
	 * updating marker in the map.
	 * 
	 * @return Point representing the location
	 */
	public synchronized Point getEstimation() {
		if (!hasTotalTime()) {
			if (!hasStartTime()) {
				// nothing to do
				throw new IllegalStateException(
						"Start time is not set, unable to estimate.");
			}

			mCurrentDistance = 0;
			// delta starts at 0, meaning no observed pace ratio yet. Unmeasured segments then use
			// their plain media time.
			float delta = 0;
			long time = mParticipant.getStartTimeSeconds();
			for (Checkpoint checkpoint : mCheckpoints) {
				// checkpoint data should be set here
				if (checkpoint.hasTime()) {
					// no need to do anything
					mCurrentDistance += checkpoint.getDistance();
					delta = checkpoint.getDelta(delta);
					time += checkpoint.getTime();
				} else if (!(checkpoint.getPercent(delta, time) >= 1)) {
					Point point = checkpoint.getPointForDelta(delta, time);

					mCurrentDistance += checkpoint.getCurrentDistance();
					mAvgDistance = checkpoint.getAvgDistance();

					return point;
				} else {
					// trailer or rest
					mCurrentDistance += checkpoint.getDistance();
					// avg delta
					if (delta == 0) {
						time += checkpoint.getMedia();
					} else {
						// Scales the expected segment time by the observed pace ratio. For
						// example, a media of 600 with delta 1.1 gives 660.
						time += Math.round(checkpoint.getMedia() * delta);
					}
				}
			}
			// the same as finished state
			return mCheckpoints.get(mCheckpoints.size() - 1).getLastPoint();
		} else {
			// the marathon is finished
			return mCheckpoints.get(mCheckpoints.size() - 1).getLastPoint();
		}
	}

	/**
	 * This method provides the estimated finish time of the given participant.
	 * If the time for start of participant is not set, throws an illegal state
	 * exception.
	 * 
	 * @return long, as the finish time seconds
	 */
	public synchronized long getFinishEstimation() {
		long time;
		if (hasTotalTime())
			time = mParticipant.getTotalTimeSeconds();
		else {
			if (!hasStartTime()) {
				throw new IllegalStateException(
						"Start time is not set, unable to estimate.");
			}
			float delta = 0;
			// Starts at 0 rather than the start time, so the result is a duration in seconds, not
			// a clock time.
			time = 0;
			for (Checkpoint checkpoint : mCheckpoints) {
				if (checkpoint.hasTime()) {
					delta = checkpoint.getDelta(delta);
					time += checkpoint.getTime();
				} else {
					if (delta == 0) {
						time += checkpoint.getMedia();
					} else {
						time += Math.round(checkpoint.getMedia() * delta);
					}
				}

			}
		}
		return time;
	}

	/**
	 * This method provides the average required time for the runner to get to
	 * next point in seconds.
	 * 
	 * @return the estimation of rhithm to the next point
	 */
	public synchronized double getRithm() {
		if (!hasStartTime()) {
			// nothing to do
			throw new IllegalStateException(
					"Start time is not set, unable to estimate.");
		}
		float delta = 0;
		long time = mParticipant.getStartTimeSeconds();
		for (Checkpoint checkpoint : mCheckpoints) {
			// checkpoint data should be set here
			if (checkpoint.hasTime()) {
				delta = checkpoint.getDelta(delta);
				time += checkpoint.getTime();
			} else if (!(checkpoint.getPercent(delta, time) >= 1)) {
				return checkpoint.getRithm(delta);
			} else {
				if (delta == 0) {
					time += checkpoint.getMedia();
				} else {
					time += Math.round(checkpoint.getMedia() * delta);
				}
			}
		}

		// Once every segment is done, the last checkpoint's rhythm is used with the final delta.
		return mCheckpoints.get(mCheckpoints.size() - 1).getRithm(delta);
	}

	/**
	 * This method provide information about the availability of time
	 * measurement.
	 * 
	 * @return boolean
	 */
	public boolean hasStartTime() {
		// A start time of zero or less counts as unset.
		return mParticipant.getStartTimeSeconds() > 0;
	}

	/**
	 * This method provides information about total time for participant has been
	 * set. Usually, if this method returns true, means that race is over and
	 * nothing more to do.
	 * 
	 * @return boolean
	 */
	public boolean hasTotalTime() {
		return mParticipant.getTotalTimeSeconds() > 0;
	}

	public int checkpointsCount() {
		return mCheckpoints.size();
	}

	public synchronized Point getNextPoint(Point point) {
		Point foundIt = null;
		for (int i = 0; i < mCheckpoints.size(); i++) {
			Checkpoint checkpoint = mCheckpoints.get(i);
			try {
				Point po = checkpoint.getNextPoint(point);
				if (po != null) {
					foundIt = po;
					break;
				}
			} catch (IndexOutOfBoundsException ex) {
				// past the end of this checkpoint, continue with the next one
				if (i + 1 < mCheckpoints.size()) {
					foundIt = mCheckpoints.get(i + 1).getPoint(0);
					break;
				}
			}

		}
		return foundIt;
	}

	/**
	 * Returns the avg distance between current and next location.
	 * @return
	 */
	public double getAvgDistance() {
		return mAvgDistance;
	}

	/**
	 * Returns the current distance already walked.
	 * @return
	 */
	public synchronized double getCurrentDistance() {
		// After the finish, the whole course length is reported, since mCurrentDistance is no
		// longer updated.
		if (hasTotalTime())
			return getTotalDistance();
		return mCurrentDistance;
	}

	/**
	 * Returns the total distance of the checkpoints.
	 * @return
	 */
	public double getTotalDistance() {
		double distance = 0;
		for (Checkpoint c : mCheckpoints) {
			distance += c.getDistance();
		}
		return distance;
	}

}
