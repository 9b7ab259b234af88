/*
 * Shows the on-hold message of a race. It reads the Race from the "race" intent extra, hides every
 * section of the layout, and fetches the message for that race in the user's language in the
 * background. It then shows the icon, the HTML text and a close button; the button sets
 * RESULT_CLOSE_ONHOLD as the result and finishes.
 */
package eu.welvilio.runloc.live;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.R;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.preferences.RunlocConstants;
import eu.welvilio.runloc.preferences.RunlocPreferenceManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceOnhold extends SherlockActivity {
	@SuppressWarnings("unused")
	private static final String TAG = "RaceOnhold";

	private LinearLayout mProgressLayout;
	private ProgressBar mProgressBar;
	private LinearLayout mIconLayout;
	private LinearLayout mContentLayout;
	private TextView mContentText;
	private LinearLayout mButtonLayout;
	private Button mButton;

	private String message;

	private Race mRace;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onhold);

		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		setTitle(getString(R.string.RaceOnHoldTitle));

		Intent data = getIntent();
		mRace = (Race) data.getSerializableExtra("race");

		mProgressLayout = (LinearLayout) findViewById(R.id.progressLayout);
		// Sections start INVISIBLE, which keeps their layout space; onPostExecute later sets the
		// progress views GONE.
		mProgressLayout.setVisibility(View.INVISIBLE);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar1);
		mIconLayout = (LinearLayout) findViewById(R.id.iconLayout);
		mIconLayout.setVisibility(View.INVISIBLE);
		mContentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		mContentLayout.setVisibility(View.INVISIBLE);
		mContentText = (TextView) findViewById(R.id.textView1);
		mButtonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		mButtonLayout.setVisibility(View.INVISIBLE);
		mButton = (Button) findViewById(R.id.button1);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// RESULT_CLOSE_ONHOLD tells the caller the on-hold screen was dismissed by the button.
				setResult(RunlocConstants.RESULT_CLOSE_ONHOLD);
				finish();
			}
		});
		// The string argument is ignored, since doInBackground builds its own URL from the race id
		// and language.
		new MezuaAPI().execute("");
	}

	private class MezuaAPI extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... url) {
			// Any failure, such as no network, a null response, malformed JSON or a missing
			// "message" key, is swallowed, and the empty string is returned and shown as empty
			// text.
			String message = new String();
			try {
				String api = "/onhold/get/" + mRace.getId() + "/"
						+ RunlocPreferenceManager.getLanguage(RaceOnhold.this)
								.getIsoKey() + ".json";
				String response = NetworkUtils.getRequestStringForUrl(
						getApplicationContext(), "http://api.livetracking.example" + api);

				JSONArray data = new JSONArray(response);
				JSONObject r = data.getJSONObject(0);
				message = r.getString("message");
			} catch (Exception e) {
			}
			return message;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it may change the views and then draw the message.
			mProgressBar.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.GONE);
			message = result;
			drawMezua();
		}
	}

	private void drawMezua() {
		mContentText.setText(Html.fromHtml(message));
		mIconLayout.setVisibility(View.VISIBLE);
		mContentLayout.setVisibility(View.VISIBLE);
		mButtonLayout.setVisibility(View.VISIBLE);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The button row gets side margins of a third of the screen width each, keeping only the
		// middle third, plus a 10 px top margin; e.g. a 720 px wide screen gives 240 px on each
		// side.
		int lap = 10;
		int lpixels = metrics.widthPixels / 3;
		// The cast assumes the button layout sits inside a LinearLayout; any other parent gives a
		// ClassCastException.
		LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams) mButtonLayout
				.getLayoutParams();
		lparams.setMargins(lpixels, lap, lpixels, 0);
		mButtonLayout.setLayoutParams(lparams);
	}
}
