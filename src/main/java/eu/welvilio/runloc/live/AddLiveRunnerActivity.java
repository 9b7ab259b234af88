package eu.welvilio.runloc.live;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Lists the runners matching the search; the list fragment reads this activity's intent and sets
 * its result.
 */
public class AddLiveRunnerActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new AddLiveRunnerListFragment()).commit();
		}
	}
}
