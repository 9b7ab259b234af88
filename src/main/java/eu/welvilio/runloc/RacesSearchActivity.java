/*
 * Collects a race search text and, on the button press, opens RacesSearchResultActivity with that
 * text. An empty field shows a toast instead.
 */
package eu.welvilio.runloc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;

//==============================================================
//
// Search Races
//
//==============================================================

public class RacesSearchActivity extends SherlockFragmentActivity implements View.OnClickListener {

	private static final String TAG = "RacesSearchActivity";
	private EditText mQueryField;
	private Button mQueryButton;

	//==========================================
	//
	// Create View
	//
	//==========================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_race);		
		// Disables the up arrow in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		mQueryField = (EditText) findViewById(R.id.SearchQueryField);
		mQueryButton = (Button) findViewById(R.id.SearchButton);
		mQueryButton.setOnClickListener(this);	
	}
	
	@Override
	public void onClick(View v) {
		// Only an exactly empty string is rejected; text of only spaces passes here and is trimmed
		// to nothing by RacesSearchLoader.
		if (mQueryField.getText().toString().length() != 0) {
			Intent i = new Intent(getApplicationContext(), RacesSearchResultActivity.class);
			// The text goes on under the "query" key, the same key the result list reads from its
			// arguments.
			i.putExtra("query", mQueryField.getText().toString());
			startActivity(i);			
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.SearchQueryEmptyString), Toast.LENGTH_LONG).show();
		}
	}
}
