/*
 * Takes a search query for a race and passes it, with the race, to AddLiveRunnerActivity. Whatever
 * result that activity returns is forwarded unchanged to this activity's caller, and this screen
 * then finishes.
 */
package eu.welvilio.runloc.live;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;

import eu.welvilio.runloc.R;
import eu.welvilio.runloc.content.Race;

public class SearchLiveActivity extends SherlockActivity implements
		View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = "SearchActivity";

	private static final int REQUEST_CODE_ADD_RUNNER = 2;

	private Race mRace;

	private EditText mQueryField;
	private Button mQueryButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		Intent i = getIntent();
		mRace = (Race) i.getSerializableExtra("race");

		mQueryField = (EditText) findViewById(R.id.SearchQueryField);
		mQueryButton = (Button) findViewById(R.id.SearchButton);
		mQueryButton.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every request code and result, including cancellation, is passed straight through to the
		// caller.
		setResult(resultCode, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		// An empty query shows a toast and starts nothing; whitespace-only text is not empty and
		// is searched.
		if (mQueryField.getText().toString().length() != 0) {
			Intent it = new Intent(getApplicationContext(),
					AddLiveRunnerActivity.class);
			it.putExtra("race", mRace);
			it.putExtra("query", mQueryField.getText().toString());
			startActivityForResult(it, REQUEST_CODE_ADD_RUNNER);
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.SearchQueryEmptyString),
					Toast.LENGTH_LONG).show();
		}
	}
}
