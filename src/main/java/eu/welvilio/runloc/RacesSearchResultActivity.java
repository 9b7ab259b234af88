/*
 * Hosts a RacesResultListFragment that fills the screen and receives this activity's intent
 * extras, the "query" among them, as its arguments.
 */
package eu.welvilio.runloc;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

//==============================================================
//
// Show the races found for the "query" extra
//
//==============================================================

public class RacesSearchResultActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment with its arguments, so
		// adding it again would show two lists.
		if (savedInstanceState == null) {
			Fragment fragment = new RacesResultListFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}
}
