/*
 * Full-screen splash dialog that shows a race's photo_publi image, which is stored as Base64 text.
 * The race is supplied in the constructor. onCreate decodes the image into the ImageView and makes
 * the dialog non-cancelable, so it closes only when code dismisses it.
 */
package eu.welvilio.runloc;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;

import eu.welvilio.runloc.content.Race;

//==============================================================
//
// Show Splash Screen with photo_publi
//
//==============================================================

public class SplashDialog extends Dialog {

	private static final String TAG = "SplashDialog";
	private ImageView mImageView;
	private Race mRace;

	//==========================================
	//
	// Constructor
	//
	//==========================================
	
	public SplashDialog(Context context, Race race) {
		// R.style.SplashScreen sets the dialog's look.
		super(context, R.style.SplashScreen);
		mRace = race;
	}
	
	//==========================================
	//
	// Create View
	//
	//==========================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android throws an AndroidRuntimeException if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splashscreen);
		mImageView = (ImageView)findViewById(R.id.splash_image);
		mImageView.setImageBitmap(getBitmapFromBase64(mRace.getPhoto_publi()));
		// Back and outside touches do not close the dialog; the caller must dismiss it.
		setCancelable(false);
	}
	
	private Bitmap getBitmapFromBase64(String encodedImage) {
		// Throws IllegalArgumentException when the text is not valid Base64.
		byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
		// Returns null when the bytes are not a decodable image, and the ImageView then shows
		// nothing.
		return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
	}
}
