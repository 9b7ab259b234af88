/*
 * Shows the races that match a search query held in the fragment arguments. onActivityCreated
 * installs the adapter, hides the list and starts loader 0, for which onCreateLoader builds a
 * RacesSearchLoader from the "query" argument. When the load finishes, the results go to the
 * adapter and the list is shown. Tapping a row opens RaceMainActivity with that Race as an extra.
 */
package eu.welvilio.runloc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import eu.welvilio.runloc.content.Race;

import java.util.List;

//==============================================================
//
// Show a list of running events
//
//==============================================================

public class RacesResultListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<List<Race>> {

	private static final String TAG = "RacesResultListFragment";
	private RacesListAdapter mAdapter;

	//==========================================
	//
	// OnActivityCreated
	//
	//==========================================
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAdapter = new RacesListAdapter(getActivity());
		setListAdapter(mAdapter);
		// Kept hidden until onLoadFinished delivers results.
		setListShown(false);
		getListView().setDividerHeight(0);
		getListView().setPadding(0, 0, 0, 20);
		// initLoader reuses an existing loader with id 0, so the arguments matter only when the
		// loader is first created; they must be non-null, because onCreateLoader reads "query"
		// from them.
		getLoaderManager().initLoader(0, getArguments(), this);		
	}
	
	//==========================================
	//
	// On List Item Click
	//
	//==========================================

	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// A null item means nothing is opened.
		Race race = (Race) mAdapter.getItem(position);
		if (race != null) {
			Intent i = new Intent(getActivity(), RaceMainActivity.class);
			i.putExtra("race", race);
			startActivity(i);				
		}
	}
	
	//==========================================
	//
	// Loader Callbacks
	//
	//==========================================

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<List<Race>> onCreateLoader(int id, Bundle args) {
		// The search text comes from the "query" argument; args being null here throws
		// NullPointerException.
		return new RacesSearchLoader(getActivity(), args.getString("query"));
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support.v4.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<List<Race>> loader, List<Race> result) {
		mAdapter.setSearchResult(result);
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} 
		else {
			setListShownNoAnimation(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.support.v4.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<List<Race>> loader) {		
	}

}
