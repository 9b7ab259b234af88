/*
 * Lists the runners of one race that match a search query and opens a runner's detail screen when
 * a row is tapped. The race and query come from the fragment arguments, and ParticipantsLoader
 * fetches the list in the background under loader id 0. When the result arrives it is copied into
 * the two-line adapter. A null result shows a server error dialog, and an empty list shows a
 * no-times dialog. A progress indicator covers the list until the first result arrives, so it
 * stays up if there is no network and no load is started.
 */
package eu.welvilio.runloc;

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
import android.widget.TwoLineListItem;

import com.actionbarsherlock.app.SherlockListFragment;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import eu.welvilio.runloc.content.Participant;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.preferences.RunlocConstants;

import java.util.List;

public class ParticipantsListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<Participant>> {

	private static final String TAG = "ParticipantsListFragment";
	private static final boolean DEBUG = false;

	private String mQuery;
	private Race mRace;

	private ParticipantsListAdapter mAdapter;
	private List<Participant> mParticipants;

	private GoogleAnalytics mGaInstance;
	private Tracker mGaTracker;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Analytics
		mGaInstance = GoogleAnalytics.getInstance(getActivity());
		mGaTracker = mGaInstance.getTracker("UA-XXXXXXXX-X");
		mGaTracker.sendView("Android - ParticipantsListFragment");

		// Both arguments must be present: a missing "race" makes the setTitle call below fail with
		// a NullPointerException.
		mQuery = (String) getArguments().getSerializable("query");
		mRace = (Race) getArguments().getSerializable("race");
		
		getSherlockActivity().setTitle(mRace.getName());

		setHasOptionsMenu(true);

		// Create an empty adapter we will use to display the loaded data.
		mAdapter = new ParticipantsListAdapter(getActivity());
		// The adapter starts empty and is filled only through setData, so rows appear after
		// onLoadFinished.
		setListAdapter(mAdapter);

		// Start out with a progress indicator.
		setListShown(false);
		getSherlockActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Prepare the loader. Either re-connect with an existing one, or start a
		// new one.
		if (!RunlocConstants.isNetworkAvailable(getActivity())) {
			// With no network no loader is started, so the list stays hidden behind the progress
			// indicator after the dialog is dismissed.
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(getString(R.string.ConnectionErrorMsg));
			dlgAlert.setTitle(getString(R.string.ConnectionErrorTitle));
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(R.string.ConnectionErrorButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgAlert.create().show();
		} else {
			// Loader id 0 is reused across configuration changes, so an existing loader and its
			// cached result are reconnected instead of downloading again.
			getLoaderManager().initLoader(0, null, this);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(getActivity(), ParticipantDetailActivity.class);
		// The row object is taken from the adapter, which holds the same items as the last
		// delivered list, in the same order.
		intent.putExtra("participant", mAdapter.getItem(position));

		intent.putExtra("race", mRace);

		startActivity(intent);
	}

	@Override
	public Loader<List<Participant>> onCreateLoader(int id, Bundle args) {
		return new ParticipantsLoader(getActivity(), mRace, this.mQuery);
	}

	@Override
	public void onLoadFinished(Loader<List<Participant>> loader, List<Participant> participants) {
		// The loader turns a JSON object reply into null, and any download or parse failure into
		// an empty list, so only the null case reaches the server error branch.
		mParticipants = participants;
		// Set the new data in the adapter.
		mAdapter.setData(participants);

		if (participants == null) {
			AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getActivity());
			dlgAlert.setMessage(getString(R.string.ServerErrorMsg));
			dlgAlert.setTitle(getString(R.string.ServerErrorTitle));
			dlgAlert.setCancelable(true);
			dlgAlert.setPositiveButton(R.string.ServerErrorButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dlgAlert.create().show();
		} else {
			// An empty list covers both "no runner matched" and a failed request, because the
			// loader returns an empty list for both.
			if ((mParticipants.size() == 0)) {
				// compareTo returning 0 is the same as string equality, so only the race whose id
				// is exactly "5" gets its own message instead of the general no-times one.
				if (mRace.getId().compareTo("5") == 0) {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getSherlockActivity());
					dlgAlert.setMessage(getString(R.string.DonostiMaratoiaMsg));
					dlgAlert.setTitle(getString(R.string.DonostiMaratoiaTitle));
					dlgAlert.setCancelable(true);
					dlgAlert.setPositiveButton(R.string.DonostiMaratoiaButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dlgAlert.create().show();
				} else {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(getSherlockActivity());
					dlgAlert.setMessage(R.string.no_runner_times);
					dlgAlert.setTitle(R.string.jakinarazpena);
					dlgAlert.setCancelable(true);
					dlgAlert.setPositiveButton(R.string.ados, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dlgAlert.create().show();
				}
			}
		}

		// The list is revealed on every result; after a server error it is shown empty under the
		// dialog.
		if (isResumed()) {
			// setListShown animates the switch only while the fragment is resumed; before that the
			// no-animation variant avoids animating a view that is not yet visible.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Participant>> loader) {
		// Clearing the rows drops the adapter's references to the list the loader is about to
		// release.
		mAdapter.setData(null);
	}

	/**
	 * A custom ArrayAdapter used to display an array of Participant objects.
	 */
	public static class ParticipantsListAdapter extends ArrayAdapter<Participant> {

		private Context internalContext;

		public ParticipantsListAdapter(Context context) {
			// The layout id is only used by ArrayAdapter's default row view, which getView
			// replaces.
			super(context, android.R.layout.simple_list_item_2);
			internalContext = context;
		}

		public void setData(List<Participant> data) {
			// clear() runs first so a new result replaces the old rows instead of being appended,
			// and null leaves the list empty.
			clear();
			if (data != null) {
				for (Participant participant : data) {
					add(participant);
				}
			}
		}

		/**
		 * Populate new items in the list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TwoLineListItem view;
			if (convertView == null) {
				// Each row is a simple_list_item_2 cast to TwoLineListItem, and recycled
				// convertViews are cast the same way, so this adapter relies on that layout's root
				// type.
				view = (TwoLineListItem) ((LayoutInflater) internalContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.simple_list_item_2, null);
			} else {
				view = (TwoLineListItem) convertView;
			}

			Participant participant = getItem(position);
			TextView text1 = view.getText1();
			TextView text2 = view.getText2();

			// Line one shows the runner's name and line two the origin value.
			text1.setText(participant.getName());
			text2.setText(participant.getOrigin());

			return view;
		}
	}
}
