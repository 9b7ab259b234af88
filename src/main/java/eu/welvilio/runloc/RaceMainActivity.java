/*
 * Shows one race's main menu, with buttons to search runner times or open the live screen. It
 * optionally shows a sponsor splash for two seconds and a timekeeper logo. The race comes from the
 * "race" intent extra and is passed on to each screen it opens. The timekeeper JSON is fetched on
 * a background AsyncTask, and its base64 logo is decoded and scaled to at most half the screen
 * width before it is shown. Child screens are started for a result, and a RESULT_CLOSE_ONHOLD
 * answer is passed back up by finishing this activity with the same code.
 */
package eu.welvilio.runloc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.gson.Gson;

import eu.welvilio.library.net.NetworkUtils;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.content.TimekeeperData;
import eu.welvilio.runloc.live.LiveActivity;
import eu.welvilio.runloc.preferences.RunlocConstants;

public class RaceMainActivity extends SherlockActivity {

	private RelativeLayout denborakButton;
	private RelativeLayout liveButton;

	private MainOnClickListener mainOnClickListener;

	private TimekeeperTask mTimekeeperTask;

	private RelativeLayout mTimekeeper;
	private ImageView mTimekeeperLogo;

	protected SplashDialog mSplashDialog;

	private Race mRace;

	private static final String TAG = "RaceMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// The race extra is required; every later step dereferences mRace without a null check.
		mRace = (Race) getIntent().getSerializableExtra("race");

		// Analytics
		Tracker gaTracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");
		gaTracker.sendView("Android  - Race: " + mRace.getName());

		// The server can send the literal text "null" instead of a missing value, so both forms
		// mean "no splash photo".
		if ((mRace.getPhoto_publi() != null) && (!mRace.getPhoto_publi().equals("null"))) {
			showSplashScreen();
		}

		// Starting the task before the logo views are looked up is fine: onPostExecute runs on the
		// main thread only after onCreate has returned and assigned them.
		getTimekeeperDataIfNeeded();

		setTitle(mRace.getName());
		this.mainOnClickListener = new MainOnClickListener();
		this.denborakButton = (RelativeLayout) findViewById(R.id.denborak);
		this.denborakButton.setOnClickListener(mainOnClickListener);

		this.liveButton = (RelativeLayout) findViewById(R.id.live);
		this.liveButton.setOnClickListener(mainOnClickListener);

		mTimekeeper = (RelativeLayout) findViewById(R.id.timekeeper);
		mTimekeeperLogo = (ImageView) findViewById(R.id.timekeeper_logo);

	}

	private void getTimekeeperDataIfNeeded() {
		// getTimekeeper() must not return Java null here; only the text "null" is treated as "no
		// timekeeper".
		if (!mRace.getTimekeeper().equals("null")) {
			mTimekeeperTask = new TimekeeperTask();
			mTimekeeperTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// The splash is dismissed here as well as by its timer, since a dialog still showing when
		// its activity is destroyed leaks its window.
		removeSplashScreen();

		if (mTimekeeperTask != null) {
			// A cancelled AsyncTask does not call onPostExecute, so the logo views are not touched
			// after destruction.
			mTimekeeperTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// check for the result
		if (resultCode == RunlocConstants.RESULT_CLOSE_ONHOLD) {
			// Setting the same result code before finishing passes the close request up to
			// whichever activity started this one.
			this.setResult(RunlocConstants.RESULT_CLOSE_ONHOLD);
			this.finish();
		}

	}

	protected void showSplashScreen() {
		// SplashDialog
		mSplashDialog = new SplashDialog(this, mRace);
		mSplashDialog.show();

		// Set Runnable to remove splash screen just in case
		final Handler handler = new Handler();
		// The timer and onDestroy can both call removeSplashScreen; the null check makes the
		// second call do nothing.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removeSplashScreen();
			}
		}, 2000);
	}

	/**
     * Removes the Dialog that displays the splash screen
     */
	protected void removeSplashScreen() {
		if (mSplashDialog != null) {
			mSplashDialog.dismiss();
			mSplashDialog = null;
		}
	}

	class MainOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			Intent intent = null;

			switch (v.getId()) {
				case R.id.denborak: {
					intent = new Intent(getApplicationContext(), SearchActivity.class);
					intent.putExtra("race", mRace);
					// SearchActivity also receives an origin value of 1 alongside the race.
					intent.putExtra("origin", 1);
					break;
				}
				case R.id.live: {
					intent = new Intent(getApplicationContext(), LiveActivity.class);
					intent.putExtra("race", mRace);
					break;
				}
			}

			if (intent != null) {
				// Both screens are opened for a result, so onActivityResult can react to
				// RESULT_CLOSE_ONHOLD.
				startActivityForResult(intent, 0);
			}
		}
	}

	private class TimekeeperTask extends AsyncTask<String, String, TimekeeperData> {


		@Override
		protected TimekeeperData doInBackground(String... arg0) {

			String url = "http://api.racetimes.example/timekeepers/get_timekeeper/" + mRace.getTimekeeper() + ".json";
			String requestString = NetworkUtils.getRequestStringForUrl(getApplication(), url);

			// A null response, or JSON that Gson cannot parse, yields null and leaves the
			// timekeeper area hidden.
			if (requestString != null) {
				Gson gson = new Gson();
				try {
					return gson.fromJson(requestString, TimekeeperData.class);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(TimekeeperData result) {
			super.onPostExecute(result);

			// A timekeeper without a logo stays hidden.
			if (result != null && result.logo != null) {

				mTimekeeperLogo.setImageBitmap(getScaledBitmap(result.logo));
				mTimekeeper.setVisibility(View.VISIBLE);
			}
		}

		private Bitmap getScaledBitmap(String base64) {

			Bitmap image = getBitmapFromBase64(base64);

			Display display = getWindowManager().getDefaultDisplay();

			@SuppressWarnings("deprecation")
			int max_width = display.getWidth() / 2;

			// Scale image to make it's size optimal; data that is not an image decodes to null
			if (image != null && image.getWidth() > max_width) {

				// Example: on a 720-pixel-wide display max_width is 360, so a 600x200 logo gets
				// ratio 0.6 and becomes 360x120; logos 360 wide or narrower are left unscaled.
				float ratio = (float) max_width / image.getWidth();

				int dest_width = (int) (image.getWidth() * ratio);
				int dest_height = (int) (image.getHeight() * ratio);

				image = Bitmap.createScaledBitmap(image, dest_width, dest_height, true);
			}

			return image;
		}

		private Bitmap getBitmapFromBase64(String base64) {
			// Base64.DEFAULT accepts line breaks in the encoded text, and if the bytes do not form
			// a decodable image BitmapFactory returns null.
			byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
	}
}
