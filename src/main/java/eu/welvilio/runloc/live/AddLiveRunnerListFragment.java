/*
 * Lets the user pick one runner of a race to follow live. On activity creation it shows a loading
 * header, reads the race and search query from the host intent and, if a network is available,
 * starts a ParticipantsLoader. When results arrive, the header is removed and the adapter
 * refilled, and a dialog appears if the load failed or found nobody. Tapping a runner who has
 * started and not finished returns that participant and the race to the caller and closes the
 * activity.
 */
package eu.welvilio.runloc.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.TwoLineListItem;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.welvilio.runloc.ParticipantsLoader;
import eu.welvilio.runloc.R;
import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.preferences.RunlocConstants;

import java.util.List;

/**
 * Acts as its own loader callback, so the loader's lifecycle follows this fragment's
 * LoaderManager.
 */
public class AddLiveRunnerListFragment extends SherlockListFragment implements
LoaderManager.LoaderCallbacks<List<Participant>> {

	private static final String TAG = "AddLiveRunnerListFragment";

	// This is the Adapter being used to display the list's data.
	private ParticipantsListAdapter mAdapter;

	//The loaded participants
	private List<Participant> mParticipants;

	//Defines the runner we are looking for
	private String mQuery;

	/**
	 * Read from the "race" intent extra; it builds the loader, picks the empty-result dialog and
	 * is sent back in the result.
	 */
	private Race mRace;

	/**
	 * Loading header shown while participants load; removed in onLoadFinished.
	 */
	private ViewGroup header;

	private ListView lv;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	/**
	 * Order matters here: the header goes in before the adapter, and mQuery and mRace are read
	 * before initLoader because onCreateLoader uses them.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);

		getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Google analytics
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		// Sends one screen view each time the activity is created.
		mGaTracker = mGaInstance.getTracker("UA-41812124-1");
		mGaTracker.sendView("Android - AddLiveRunnerListFragment");

		lv = getListView();

		LayoutInflater inflater = getLayoutInflater(savedInstanceState);

		// Loading header shown until the participants arrive
		header = (ViewGroup) inflater.inflate(R.layout.add_live_runner_loading, lv, false);
		// Added before setListAdapter below, since ListView on older platform versions refuses
		// headers added after an adapter; the false argument makes the header unselectable.
		lv.addHeaderView(header, null, false);

		setListShown(false);

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new ParticipantsListAdapter(getActivity());
		setListAdapter(mAdapter);

		// Get query and race from the intent
		mQuery = (String) getSherlockActivity().getIntent().getSerializableExtra("query");
		mRace = (Race) getSherlockActivity().getIntent().getSerializableExtra("race");

		// Without a network the loader is never started, so onLoadFinished never runs and the
		// loading header stays; the dialog button only dismisses the dialog.
		if (!RunlocConstants.isNetworkAvailable(getActivity())){
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(getString(R.string.ConnectionErrorMsg));
			dlgAlert.setTitle(getString(R.string.ConnectionErrorTitle));
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(R.string.ConnectionErrorButton
					, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgAlert.create().show();
		} else {
			//Initialize the participants loader
			getLoaderManager().initLoader(0, null, this);
		}

	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position is used directly as an adapter index; items exist only after onLoadFinished
		// has removed the header, so no header offset applies.
		Participant p = mAdapter.getItem(position);
		// Selection rule: a start time of 0 means not started and a total time above 0 means
		// finished, and both cases only show a toast; only a runner with a start time and no total
		// time is returned.
		if (p.getStartTimeSeconds() == 0){
			Toast.makeText(getActivity(), 
					getString(R.string.not_started, p.getName()), Toast.LENGTH_SHORT).show();
		} else if (p.getTotalTimeSeconds() > 0){
			Toast.makeText(getActivity(), 
					getString(R.string.already_finished, p.getName()), Toast.LENGTH_SHORT).show();
		} else {
		Intent result = new Intent();
		// Both objects travel as Serializable extras under the keys "participant" and "race".
		result.putExtra("participant", mAdapter.getItem(position));
		result.putExtra("race", mRace);
		// When this activity runs inside a parent activity, the result is set on the parent
		// instead of on this activity.
		if (getActivity().getParent() == null)
			getActivity().setResult(Activity.RESULT_OK, result);
		else
			getActivity().getParent().setResult(Activity.RESULT_OK, result);
		getActivity().finish();	
	}
	}

	/**
	 * Reached through initLoader with id 0; the args bundle is ignored, and the race and query
	 * come from the fields.
	 */
	public Loader<List<Participant>> onCreateLoader(int id, Bundle args) {
		return new ParticipantsLoader (getActivity(), mRace, mQuery);

	}

	/**
	 * A null list means the loader failed and shows the server error dialog; an empty list shows a
	 * no-results dialog instead. The header is removed first in every case.
	 */
	@Override
	public void onLoadFinished(Loader<List<Participant>> loader, List<Participant> data) {
		//Remove the header
		lv.removeHeaderView(header);
		mParticipants = data;
		// Set the new data in the adapter.
		mAdapter.setData(data);
		if (mParticipants == null){
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(getString(R.string.ServerErrorMsg));
			dlgAlert.setTitle(getString(R.string.ServerErrorTitle));
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(R.string.ServerErrorButton
					, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgAlert.create().show();
		}
		//If no results found, we launch a dialog
		if (mParticipants != null && mParticipants.size() == 0) {     
			// Race id "5" gets its own message resources; compareTo returning 0 means the id
			// strings are equal.
			if(mRace.getId().compareTo("5")==0){	
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getSherlockActivity());
				dlgAlert.setMessage(getString(R.string.DonostiMaratoiaMsg));
				dlgAlert.setTitle(getString(R.string.DonostiMaratoiaTitle));
				dlgAlert.setCancelable(true);
				dlgAlert.setPositiveButton(R.string.DonostiMaratoiaButton
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgAlert.create().show();

			}else{
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getSherlockActivity());
				dlgAlert.setMessage(R.string.no_runner_times);
				dlgAlert.setTitle(R.string.jakinarazpena);
				dlgAlert.setCancelable(true);
				dlgAlert.setPositiveButton(R.string.ados
						, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				dlgAlert.create().show();
			}
		}
	}

	/**
	 * Empties the adapter when the loader's data becomes invalid, so the list stops showing stale
	 * participants.
	 */
	public void onLoaderReset(Loader<List<Participant>> loader) {
		// Clear the data in the adapter.
		mAdapter.setData(null);
	}


	/**
	 * A custom ArrayAdapter showing each participant's name and origin.
	 */
	public static class ParticipantsListAdapter extends ArrayAdapter<Participant> {
		/**
		 * Kept for inflating row views in getView.
		 */
		private Context internalContext;

		public ParticipantsListAdapter(Context context) {
			// The layout id given here is not used for rows, because getView below inflates its
			// own two-line layout.
			super(context, android.R.layout.simple_list_item_1);
			internalContext = context;
		}

		/** 
		 * Populate new items in the list.
		 */
		@Override public View getView(int position, View convertView, ViewGroup parent) {
			TwoLineListItem view;

			// A recycled row is reused as is; only a missing row is inflated, without a parent.
			if (convertView == null) {
				view = (TwoLineListItem) LayoutInflater.from(internalContext).inflate(android.R.layout.simple_list_item_2, null);
			} else {
				view = (TwoLineListItem) convertView;
			}

			Participant p = getItem(position);
			TextView text1 = view.getText1();
			TextView text2 = view.getText2();
			// The first line shows the runner's name and the second shows the origin.
			text1.setText(p.getName());
			text2.setText(p.getOrigin());
			return view;
		}

		/** 
		 * Update the list of participants. This method should be called from the UI thread
		 * in order to trigger a redraw of the list.
		 */
		public void setData(List<Participant> data) {
			// Clearing first makes each call replace the contents; null leaves the list empty.
			clear();
			if (data != null) {
				for (Participant p: data) {
					add(p);
				}
			}
		}

	}
}
