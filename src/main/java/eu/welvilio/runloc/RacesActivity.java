/*
 * Launcher screen that lists every race, asks for a language on first start and opens a race's
 * main screen when a race row is tapped. onCreate builds a bare ListView on a RacesListAdapter,
 * then starts loader 0, whose RacesLoader result reaches the adapter through onLoadFinished. The
 * language dialog reports back through onLanguageSelected, which stores the choice and redraws the
 * rows. The options menu leads to the search and about screens.
 */
package eu.welvilio.runloc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import eu.welvilio.runloc.content.Language;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;

import java.util.List;

//==============================================================
//
// Launcher: the list of all races
//
//==============================================================

public class RacesActivity extends SherlockFragmentActivity implements
		LoaderManager.LoaderCallbacks<List<Race>>, AdapterView.OnItemClickListener,
		LanguageDialogFragment.LanguageOptionsListener {

	/**
	 * Also the fragment tag of the language dialog.
	 */
	private static final String TAG = "RacesActivity";
	private RacesListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RunlocPreferenceManager.initLocale(this);

		mAdapter = new RacesListAdapter(this);
		ListView list = new ListView(this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		setContentView(list);

		// With the same id, initLoader reconnects to the loader that survived a configuration
		// change, so a rotation gets the already loaded list instead of a new load.
		getSupportLoaderManager().initLoader(0, null, this);

		// First start: ask for the language
		if (savedInstanceState == null && !RunlocPreferenceManager.hasLanguage(this)) {
			// Only on a fresh start: after a recreation the fragment manager restores a dialog
			// that was open, so showing it again would stack a second one.
			new LanguageDialogFragment().show(getSupportFragmentManager(), TAG);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.races, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.search:
				startActivity(new Intent(this, RacesSearchActivity.class));
				return true;
			case R.id.about:
				startActivity(new Intent(this, AboutActivity.class));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows give a null item, so a tap that reaches here on a header does nothing.
		Race race = (Race) mAdapter.getItem(position);
		if (race != null) {
			Intent i = new Intent(this, RaceMainActivity.class);
			i.putExtra("race", race);
			startActivity(i);
		}
	}

	@Override
	public void onLanguageSelected(Language l) {
		// Stored through the application context rather than this activity.
		RunlocPreferenceManager.setLanguage(getApplicationContext(), l);
		// The headers take the new language
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public Loader<List<Race>> onCreateLoader(int id, Bundle args) {
		return new RacesLoader(this);
	}

	@Override
	public void onLoadFinished(Loader<List<Race>> loader, List<Race> races) {
		mAdapter.setRaces(races);
	}

	/**
	 * The adapter keeps its own row list, so nothing here needs clearing.
	 */
	@Override
	public void onLoaderReset(Loader<List<Race>> loader) {
	}
}
